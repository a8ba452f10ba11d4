/*
 * Builds and opens a Umeng share board for an activity. Callers fill the content fields through
 * the setters, then call shareInitialize with one of the SHARE_* codes. For codes 1 to 4 it builds
 * a ShareAction listing WeChat, Moments, WeChat favorites, QQ and Qzone, then opens it with a
 * board config. For the network-image type, when no bitmap was set, fileUrlToBitmap decodes one
 * from a local file path and scales it to 360x640. shareClose acts on whatever action was built or
 * set last.
 */
package com.renrarix.scjy.util.umeng;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.normal.StringUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.File;
import java.lang.ref.WeakReference;

public class UmShareManager {

	// 分享内容综合原则，以分享对象、分享内容、分享平台对三者进行组合
	// 适用平台：WEIXIN(微信)、WEIXIN_CIRCLE(微信朋友圈)、WEIXIN_FAVORITE(微信收藏)、QQ、QZONE(QQ空间)
	public static int SHARE_TEXT = 0x01;// 纯文字，微信纯文字
	public static int SHARE_LOCALIMAGE = 0x02;// 本地图片
	public static int SHARE_HTTPIMAGE = 0x03;// 网络图片
	public static int SHARE_TEXTANDIMAGE = 0x04;// 带文字的网络图片
	public static int SHARE_MUSIC00 = 0x05;// 本地音乐
	public static int SHARE_MUSIC11 = 0x06;// 在线音乐
	public static int SHARE_MUSIC10 = 0x07;// 在线音乐，带标题
	public static int SHARE_MUSIC01 = 0x08; // 在线音乐，不带标题
	public static int SHARE_VIDEO00 = 0x09;// 本地视频
	public static int SHARE_VIDEO11 = 0x0A;// 在线视频
	public static int SHARE_VIDEO10 = 0x0B;// 在线视频，带标题
	public static int SHARE_VIDEO01 = 0x0C;// 在线视频，不带标题
	public static int SHARE_EMOJI = 0x0D;// 微信表情
	public static int SHARE_FILE = 0xE;// 微信收藏

	private Activity activity;
	private ShareAction shareAction;
	private String title = "";
	private String message = "";
	private int localImageId;
	private UMImage umLocalImage = null;
	private String httpImageUrl;
	private UMImage umHttpImage = null;
	private UMusic uMusic = null;
	private String musicUrl = "";
	private String videoUrl = "";
	private UMVideo umVideo = null;
	/**
	 * Once set here or decoded by shareInitialize, the bitmap stays in the field and later
	 * network-image shares reuse it without decoding again.
	 */
	private Bitmap bitmap = null;

	/**
	 * shareAction stays null until shareInitialize, setShareAction or the two-argument constructor
	 * supplies one.
	 */
	public UmShareManager(Activity activity) {
		shareAction = null;
		this.activity = activity;
	}

	public UmShareManager(Activity activity, ShareAction shareAction) {
		this.activity = activity;
		this.shareAction = shareAction;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setHttpImageUrl(String httpImageUrl) {
		this.httpImageUrl = httpImageUrl;
	}

	public void setLocalImageId(int localImageId) {
		this.localImageId = localImageId;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public ShareAction getShareAction() {
		return shareAction;
	}

	public void setShareAction(ShareAction shareAction) {
		this.shareAction = shareAction;
	}

	/**
	 * The activity argument is used for toasts, actions and images, while the field activity is
	 * used only by fileUrlToBitmap's toasts. A nonzero code outside 1 to 4 builds nothing new and
	 * opens whatever shareAction already holds.
	 */
	public void shareInitialize(Activity activity, int shareType, String resourcesPath) {
		UmShareListener umShareListener = new UmShareListener(activity);

		// Zero is rejected with a toast before anything is built.
		if (shareType == 0) {
			Toast.makeText(activity, R.string.umeng_share_type_error, Toast.LENGTH_SHORT).show();
			return;
		}

		if (SHARE_TEXT == shareType) {// 纯文字
			// Only null is rejected; the default empty message passes and is shared as empty text.
			if (message == null) {
				Toast.makeText(activity, R.string.umeng_share_text_error, Toast.LENGTH_SHORT).show();
				return;
			}
			shareAction = new ShareAction(activity)
					.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
							SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
					.withText(message).setCallback(umShareListener);

		} else if (SHARE_LOCALIMAGE == shareType) {// 分享本地图片
			// The same drawable id serves as both the shared image and its thumbnail.
			umLocalImage = new UMImage(activity, localImageId);
			umLocalImage.setThumb(new UMImage(activity, localImageId));
			shareAction = new ShareAction(activity)
					.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
							SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
					.withMedia(umLocalImage).setCallback(umShareListener);

		} else if (SHARE_HTTPIMAGE == shareType) {// 分享网络图片
			if (bitmap == null) {
				if (StringUtil.isEmpty(resourcesPath)) {
					NormalUtil.showToast(activity, R.string.umeng_share_bitmap_null);
					return;
				}
				// Decodes at a target size of 360x640. A null result means the file was missing
				// and a toast was already shown, so the method stops without opening a board.
				bitmap = fileUrlToBitmap(resourcesPath, 360, 640);
				if (bitmap == null) {
					return;
				}
			}

			umHttpImage = new UMImage(activity, bitmap);
			umHttpImage.setThumb(new UMImage(activity, bitmap));
			shareAction = new ShareAction(activity)
					.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
							SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
					.withMedia(umHttpImage).setCallback(umShareListener);

		} else if (SHARE_TEXTANDIMAGE == shareType) {// 带文字的网络图片
			// This type loads the image from httpImageUrl instead of a bitmap and attaches the
			// message as text alongside it.
			umHttpImage = new UMImage(activity, httpImageUrl);
			umHttpImage.setThumb(new UMImage(activity, httpImageUrl));
			shareAction = new ShareAction(activity)
					.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
							SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
					.withMedia(umHttpImage).withText(message).setCallback(umShareListener);
		}
		ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
		// Board items are drawn with no background shape behind their icons.
		shareBoardConfig.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
		shareAction.open(shareBoardConfig);
	}

	/**
	 * Needs a prior shareInitialize, setShareAction or the two-argument constructor, since
	 * shareAction starts out null otherwise.
	 */
	public void shareClose() {
		shareAction.close();
	}

	/**
	 * 将本地图片文件转换为指定尺寸的bitmap
	 *
	 * @param imgFileUrl
	 *            图片文件路径
	 * @param widthBorder
	 *            图片目标宽度
	 * @param heightBorder
	 *            图片目标高度
	 * @return bitmap，文件不存在时为null
	 */
	private Bitmap fileUrlToBitmap(String imgFileUrl, int widthBorder, int heightBorder) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = null;
		// An empty path only shows a toast and execution continues; the empty File then does not
		// exist, so the next check returns null with a second toast.
		if (imgFileUrl.length() <= 0) {
			NormalUtil.showToast(activity, R.string.umeng_share_image_url_null);
		}
		File file = new File(imgFileUrl);
		if (!file.exists()) {
			NormalUtil.showToast(activity, R.string.umeng_share_image_error_url);
			return null;
		} else {
			options = new BitmapFactory.Options();
			// 只读取图片大小，不读取内容
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// With inJustDecodeBounds true, decodeFile only fills outWidth and outHeight and
			// returns no pixels.
			BitmapFactory.decodeFile(imgFileUrl, options);
			// 得到图片的宽，高
			int imageWith = options.outWidth;
			int imageHeight = options.outHeight;
			// 使用两个值，为了计算出按比例压缩的时候的 宽和高
			float scaleX = 0;
			float scaleY = 0;
			// 当图片大于指定大小进行处理
			if (imageWith > widthBorder || imageHeight > heightBorder) {
				scaleX = (float) imageWith / widthBorder;
				scaleY = (float) imageHeight / heightBorder;
			}
			// 读取图片内容
			options.inJustDecodeBounds = false;
			// For a 1440x1920 image, scaleX is 1440/360 = 4.0 and scaleY is 1920/640 = 3.0. The
			// larger value, 4, decodes the image at 360x480. The int cast truncates, so a scale of
			// 2.9 samples by 2.
			float maxScale = Math.max(scaleX, scaleY);
			options.inSampleSize = (int) maxScale;// 此处设置高度或者宽度的缩放值
			// inSampleSize等于2，表示宽和高都是压缩一半，内存缩小四分之一，依次
			WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(imgFileUrl, options));

			// 按照指定大小缩放
			bitmap = Bitmap.createScaledBitmap(weak.get(), widthBorder, heightBorder, true);
		}
		return bitmap;
	}

}
