/*
 * Supplies one full-screen DragImageView per image path to a LoopView parent, whose paging is
 * paused while an image is dragged. Paths containing "http" are downloaded and cached under the
 * app's selectimage/images folder, while other paths load from local storage. Long-pressing a
 * downloaded image opens a dialog whose save action writes the loaded bitmap to storage and asks
 * the media scanner to index it. A toast then reports either success or a missing SD card.
 */
package util.selectimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.ui.widget.LoopView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.base.ApplicationUtil;
import util.base.IOUtil;
import util.base.MobilePhoneUtil;
import util.baseui.BaseUiUtil;
import util.widget.DragImageView;
import util.widget.ToastUtil;

public class ImagesAdapter extends BaseAdapter {
	private List<String> urls = new ArrayList<String>();
	private Activity activity;
	/**
	 * Only the value 1 makes a tap close the activity; other values leave taps with no action.
	 */
	private int type;

	public ImagesAdapter(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		DragImageView div;
		// Views are recycled, so every listener is re-attached on each bind and captures the
		// current position.
		if (convertView == null) {
			div = new DragImageView(activity);
			div.setActivity(activity);
		} else {
			div = (DragImageView) convertView;
		}
		div.setThumbnailWidth(MobilePhoneUtil.getScreenWidth(activity));
		div.setThumbnailHeight(MobilePhoneUtil.getScreenHeight(activity));
		div.setSaveCache(false);
		div.setDefaultSrcResId(R.mipmap.selectimage_bg_viewimage);
		if (urls.get(position).contains("http")) {
			div.requestImage(urls.get(position), ApplicationUtil.getAppFilePath(activity) + "/selectimage/images/");
		} else {
			div.requestLocalImage(urls.get(position));
		}
		div.setScaleTypes(ImageView.ScaleType.FIT_CENTER);
		div.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1) {
					activity.finish();
				}
			}
		});
		div.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (urls.get(position).contains("http")) {
					showAlertDialog((DragImageView) v);
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		div.setOnDragedListener(new DragImageView.OnDragedListener() {

			@Override
			public void drag(boolean isDraged) {
				// The parent must be a LoopView or the cast throws; scrolling is turned off while
				// the image is dragged so the drag does not page the list.
				LoopView lpv = (LoopView) parent;
				lpv.setScrollEnable(!isDraged);
			}
		});
		return div;
	}

	private void savePhoto(DragImageView div) {
		if (div.getSrcBitmap() != null && MobilePhoneUtil.isSDCardMounted()) {
			String newFilePath = "";
			// On devices whose manufacturer string passes this check, the bitmap goes straight
			// into MediaStore and newFilePath stays empty; otherwise it is written as a quality-50
			// JPEG under selectimage/save.
			if (android.os.Build.MANUFACTURER.contains("Meizu")) {
				MediaStore.Images.Media.insertImage(activity.getContentResolver(), div.getSrcBitmap(), "", "");
			} else {
				try {
					newFilePath = ApplicationUtil.getAppFilePath(activity) + "/selectimage/save/"
							+ System.currentTimeMillis() + ".jpg";
					File file = IOUtil.createFile(newFilePath);
					FileOutputStream fos = new FileOutputStream(file);
					div.getSrcBitmap().compress(Bitmap.CompressFormat.JPEG, 50, fos);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// API 19 and above scan just the new file; older versions broadcast a media-mounted
			// intent for the external storage root to trigger a rescan.
			if (Build.VERSION.SDK_INT >= 19) {
				MediaScannerConnection.scanFile(activity, new String[] { newFilePath }, null, null);
			} else {
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
						+ Environment.getExternalStorageDirectory())));
			}
			ToastUtil.showToast(activity, R.string.selectimage_save_successed);
		} else if (!MobilePhoneUtil.isSDCardMounted()) {
			ToastUtil.showToast(activity, R.string.selectimage_sdcard_error);
		}
	}

	public void showAlertDialog(final DragImageView dragImageView) {
		// Only the view with id tv inside the dialog layout triggers the save.
		AlertDialog ad = BaseUiUtil.showAlertDialog(activity, R.layout.selectimage_dialog_save_image, true, true);
		View v = ad.getWindow().findViewById(R.id.tv);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePhoto(dragImageView);
			}
		});
	}

}
