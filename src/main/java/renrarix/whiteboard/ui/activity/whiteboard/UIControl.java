/*
 * Runs the whiteboard screen of an Activity. It wires the toolbar buttons to the board list view
 * and the zoomed image view, and sends local strokes, erasures, clears and page changes out
 * through WhiteBoardManager. Remote events arrive through refreshXmppUi and are posted to a
 * NormalHandler, and handleMessage applies them to the same views. That handler also runs a
 * once-per-second call timer and hides the camera prompt after three seconds. Shared state is the
 * image URL list, the elapsed-second counter and the requester flag, which picks whose avatar is
 * shown and how image replies are handled. onDestory should run before the Activity goes away.
 */
package renrarix.whiteboard.ui.activity.whiteboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;

import renrarix.whiteboard.entity.XDrawEntity;
import renrarix.whiteboard.entity.XEntity;
import renrarix.whiteboard.entity.XEraseEntity;
import renrarix.whiteboard.entity.XImageClickEntity;
import renrarix.whiteboard.entity.XScrollEntity;
import renrarix.whiteboard.entity.XUrlEntity;
import renrarix.whiteboard.entity.XmppConnectionInfoEntity;
import renrarix.whiteboard.history.SaveHistoryManager;
import renrarix.whiteboard.manager.ImagePathManager;
import renrarix.whiteboard.manager.WhiteBoardManager;
import renrarix.whiteboard.ui.widget.WBImageView;
import renrarix.whiteboard.ui.widget.WBImageViewGroup;
import renrarix.whiteboard.ui.widget.WBListView;
import renrarix.whiteboard.ui.widget.WBListViewListener;
import renrarix.whiteboard.util.WbUtil;

import java.util.ArrayList;
import java.util.List;

import util.base.HandlerCallback;
import util.base.MobilePhoneUtil;
import util.base.NormalHandler;
import util.image.BitmapDecodeEntity;
import util.selectimage.TakePhotoActivity;
import util.widget.DynamicImageView;
import util.widget.ToastUtil;

/**
 * 
 * UI控制类:控制UI的显示和隐藏。处理UI相关的业务逻辑
 * 
 */
public class UIControl implements HandlerCallback {
	/**
	 * Message codes handled in handleMessage: the first two are local timers, the last three carry
	 * remote entities posted by refreshXmppUi.
	 */
	private static final int MSG_REFRESH_TIME = 1;
	private static final int MSG_CAMERA_PROMPT = 2;
	private static final int MSG_XMPP_SCROLL = 3;
	private static final int MSG_XMPP_ERASE = 4;
	private static final int MSG_XMPP_DRAW = 5;
	/**
	 * Cap on held image URLs; at 1 the select-photo button is disabled as soon as one URL is in
	 * the list.
	 */
	public final static int IMAGE_MAX_SIZE = 1;
	private Activity activity;

	/**
	 * URLs of images shared in this session. Each list index is the imageId used for thumbnails,
	 * cached file names and image-scoped strokes.
	 */
	private List<XUrlEntity> urls = new ArrayList<XUrlEntity>();
	/**
	 * Elapsed seconds, increased once per MSG_REFRESH_TIME tick and formatted by
	 * WhiteBoardManager.getTime.
	 */
	private long time = 0;
	/**
	 * True on the side that started the session. It picks the other party's avatar and changes how
	 * incoming image messages are answered.
	 */
	private boolean requester = false;
	/**
	 * Activity-side hooks for status, mute state, audio streams, image sending and exit.
	 */
	private UIInfoGetter uiInfoGetter;

	public UIControl(UIInfoGetter uiInfoGetter, Activity activity, boolean requester) {
		this.uiInfoGetter = uiInfoGetter;
		this.activity = activity;
		this.requester = requester;
	}

	/**
	 * 该界面销毁前调用此方法
	 */
	public void onDestory() {
		// Drops pending timer and prompt messages so neither callback touches views after the
		// screen is destroyed; the self-rescheduling tick would otherwise keep running.
		handler.removeMessages(MSG_REFRESH_TIME);
		handler.removeMessages(MSG_CAMERA_PROMPT);
	}

	public void initViews() {
		View v = activity.findViewById(R.id.iv_hangup);
		v.setOnClickListener(onClickListener);
		v = activity.findViewById(R.id.iv_select_photo);
		v.setOnClickListener(onClickListener);
		v = activity.findViewById(R.id.iv_pen);
		v.setOnClickListener(onClickListener);
		// The pen starts selected, matching the default drawing mode.
		v.setSelected(true);
		v = activity.findViewById(R.id.iv_eraser);
		v.setOnClickListener(onClickListener);
		v = activity.findViewById(R.id.iv_scroll);
		v.setOnClickListener(onClickListener);
		v = activity.findViewById(R.id.iv_more);
		v.setOnClickListener(onClickListener);
		v = activity.findViewById(R.id.iv_page_up);
		v.setOnClickListener(onClickListener);
		v = activity.findViewById(R.id.iv_page_down);
		v.setOnClickListener(onClickListener);
		v = activity.findViewById(R.id.iv_pen_black);
		v.setOnClickListener(onClickListener);
		v = activity.findViewById(R.id.iv_pen_blue);
		v.setOnClickListener(onClickListener);
		v = activity.findViewById(R.id.iv_pen_red);
		v.setOnClickListener(onClickListener);
		v = activity.findViewById(R.id.iv_clear_screen);
		v.setOnClickListener(onClickListener);
		v = activity.findViewById(R.id.iv_voice);
		v.setOnClickListener(onClickListener);
		v = activity.findViewById(R.id.iv_image_draw);
		v.setOnClickListener(onClickListener);
		// Both drawing surfaces report to the same listener, so strokes on the board and on an
		// image leave through the same paths.
		WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
		wbView.setWbListViewListener(wbListViewListener);
		WBImageView wbImageView = (WBImageView) activity.findViewById(R.id.div_image);
		wbImageView.setWbListViewListener(wbListViewListener);
		initWBImageView();
		View llPens = activity.findViewById(R.id.ll_pens);
		RelativeLayout.LayoutParams lpPens = (RelativeLayout.LayoutParams) llPens.getLayoutParams();
		// Pen palette sits a third of the way down the screen. For example, a 1920 px tall screen
		// gives a 640 px top margin.
		lpPens.topMargin = MobilePhoneUtil.getScreenHeight(activity) / 3;
		View cameraPrompt = activity.findViewById(R.id.iv_camera_prompt);
		RelativeLayout.LayoutParams lpCameraPrompt = (RelativeLayout.LayoutParams) cameraPrompt.getLayoutParams();
		// Camera prompt sits a sixth of the way down; on a 1920 px screen that is 320 px.
		lpCameraPrompt.topMargin = MobilePhoneUtil.getScreenHeight(activity) / 6;
		XmppConnectionInfoEntity xmppConnectionInfoEntity = WhiteBoardManager.getInstance(activity)
				.getXmppConnectionInfoEntity();
		if (xmppConnectionInfoEntity != null) {
			DynamicImageView div = (DynamicImageView) activity.findViewById(R.id.div_avatar);
			div.setDefaultSrcResId(R.mipmap.whiteboard_ic_avatar180);
			div.setImageType(BitmapDecodeEntity.ImageType.CIRCLE);
			div.setScaleTypes(ImageView.ScaleType.CENTER_CROP);
			// The requester shows the responder's avatar and the responder shows the requester's,
			// so each side sees the other party.
			if (requester) {
				div.requestImage(xmppConnectionInfoEntity.getResponser().getAvatar(), WbUtil.getImagePath(activity));
			} else {
				div.requestImage(xmppConnectionInfoEntity.getRequester().getAvatar(), WbUtil.getImagePath(activity));
			}
		}
	}

	public void initWBImageView() {
		WBImageView wbiv = (WBImageView) activity.findViewById(R.id.div_image);
		// Thumbnails are sized to the full screen. The real display bounds come later from the
		// group's measure callback.
		wbiv.setThumbnailWidth(MobilePhoneUtil.getScreenWidth(activity));
		wbiv.setThumbnailHeight(MobilePhoneUtil.getScreenHeight(activity));
		WBImageViewGroup wbivg = (WBImageViewGroup) activity.findViewById(R.id.rl_images);
		// On every measure of rl_images, the zoom view and ImagePathManager both receive the
		// group's measured size as their maximum, so local and remote image strokes share the same
		// bounds.
		wbivg.setOnMeasureListener(new WBImageViewGroup.OnMeasureListener() {
			@Override
			public void onMeasure(int width, int height) {
				WBImageView wbiv = (WBImageView) activity.findViewById(R.id.div_image);
				wbiv.setMaxWidth(width);
				wbiv.setMaxHeight(height);
				ImagePathManager.setMaxWidth(width);
				ImagePathManager.setMaxHeight(height);
			}
		});
	}

	public void setButtonEnable(boolean enable) {
		WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
		WBImageView wbiv = (WBImageView) activity.findViewById(R.id.div_image);
		// When enabled, exactly one surface accepts drawing: the image if iv_image_draw is
		// selected, otherwise the board.
		if (enable) {
			View v = activity.findViewById(R.id.iv_image_draw);
			wbiv.setDrawEnable(v.isSelected());
			wbView.setDrawEnable(!v.isSelected());
		} else {
			wbiv.setDrawEnable(false);
			wbView.setDrawEnable(false);
		}
		// Routed through setSelectImageButtonEnable, so the photo button can still end up disabled
		// even when enable is true.
		setSelectImageButtonEnable(enable);
		View v = activity.findViewById(R.id.iv_pen);
		v.setEnabled(enable);
		v = activity.findViewById(R.id.iv_eraser);
		v.setEnabled(enable);
		v = activity.findViewById(R.id.iv_scroll);
		v.setEnabled(enable);
		v = activity.findViewById(R.id.iv_more);
		v.setEnabled(enable);
		v = activity.findViewById(R.id.iv_page_up);
		// Board pages run from index 0 to 14. At index 0 page-up is disabled, and at 14 page-down
		// is disabled.
		v.setEnabled(enable == true ? wbView.getCurrentPageIndex() > 0 : false);
		v = activity.findViewById(R.id.iv_page_down);
		v.setEnabled(enable == true ? wbView.getCurrentPageIndex() < 14 : false);
	}

	public void setSelectImageButtonEnable(boolean enable) {
		View v = activity.findViewById(R.id.iv_select_photo);
		// The argument is overridden to false while an image is sending, when the URL cap is
		// reached, or when the status is not doing. It takes effect only when all three checks
		// pass.
		if (uiInfoGetter.isImageSending() || urls.size() >= IMAGE_MAX_SIZE) {
			enable = false;
		} else {
			if (uiInfoGetter.getWhiteBoardStatus() != XmppControl.WhiteBoardStatus.doing) {
				enable = false;
			}
		}
		v.setEnabled(enable);
	}

	public void refreshStatus() {
		ImageView iv = (ImageView) activity.findViewById(R.id.iv_status);
		// The status icon shows selected only while the session is in the doing state.
		iv.setSelected(uiInfoGetter.getWhiteBoardStatus() == XmppControl.WhiteBoardStatus.doing);
		TextView tv = (TextView) activity.findViewById(R.id.tv_status);
		// While calling, and in any state other than doing, both remote and local audio are muted.
		// In doing, remote audio is opened and the local stream follows the user's mute choice.
		if (uiInfoGetter.getWhiteBoardStatus() == XmppControl.WhiteBoardStatus.calling) {
			uiInfoGetter.muteAllRemoteAudioStreams(true);
			uiInfoGetter.muteLocalAudioStream(true);
			tv.setText(R.string.whiteboard_status_calling);
		} else if (uiInfoGetter.getWhiteBoardStatus() == XmppControl.WhiteBoardStatus.doing) {
			uiInfoGetter.muteAllRemoteAudioStreams(false);
			uiInfoGetter.muteLocalAudioStream(uiInfoGetter.getMute());
			tv.setText(R.string.whiteboard_status_doing);
		} else {
			uiInfoGetter.muteAllRemoteAudioStreams(true);
			uiInfoGetter.muteLocalAudioStream(true);
			tv.setText(R.string.whiteboard_status_retry);
		}
	}

	public void setTime() {
		TextView tv = (TextView) activity.findViewById(R.id.tv_time);
		tv.setText(WhiteBoardManager.getTime(time));
	}

	public void setPage() {
		TextView tv = (TextView) activity.findViewById(R.id.tv_page);
		WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
		// Shows a 1-based page over a fixed 15. For example, index 2 displays "3/15".
		tv.setText(wbView.getCurrentPageIndex() + 1 + "/15");
	}

	public void showToast(int resId) {
		ToastUtil.showToast(activity, resId);
	}

	public void refreshTime() {
		// Removing first keeps a single pending tick, so repeated calls do not make the counter
		// advance more than once a second.
		handler.removeMessages(MSG_REFRESH_TIME);
		handler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 1000);
	}

	public void showCameraPrompt() {
		View cameraPrompt = activity.findViewById(R.id.iv_camera_prompt);
		cameraPrompt.setVisibility(View.VISIBLE);
		// MSG_CAMERA_PROMPT hides the prompt again after 3000 ms.
		handler.sendEmptyMessageDelayed(MSG_CAMERA_PROMPT, 3000);
	}

	public List<XUrlEntity> getUrls() {
		return urls;
	}

	public void setUrls(List<XUrlEntity> urls) {
		this.urls = urls;
	}

	/**
	 * A one-item list replaces the held list outright, keeping the caller's list object. Longer
	 * lists are merged by URL string, and empty ones leave it unchanged.
	 */
	public void mergeImageUrls(List<XUrlEntity> items) {
		if (items.size() == 1) {
			this.urls = items;
		} else {
			// Appends only URLs not already held. For example, held [a] and items [a, b, b] give
			// [a, b], because the second b now matches the first.
			for (int i = 0; i < items.size(); i++) {
				XUrlEntity item = items.get(i);
				boolean isExist = false;
				for (int j = 0; j < urls.size(); j++) {
					if (item.getUrl().equals(urls.get(j).getUrl())) {
						isExist = true;
						break;
					}
				}
				if (!isExist)
					urls.add(item);
			}
		}
	}

	/**
	 * Rebuilds every thumbnail from the URL list. Each view is tagged with its URL so
	 * clickSmallImage can find it by child index.
	 */
	public void refreshImages() {
		LinearLayout ll = (LinearLayout) activity.findViewById(R.id.ll_images);
		ll.removeAllViews();
		int size50 = activity.getResources().getDimensionPixelOffset(R.dimen.whiteboard_size50);
		int size5 = activity.getResources().getDimensionPixelOffset(R.dimen.whiteboard_size5);
		for (int i = 0; i < urls.size(); i++) {
			DynamicImageView div = new DynamicImageView(activity);
			div.setTag(urls.get(i).getUrl());
			// Captures the loop index so each click reports the thumbnail's own position.
			final int imageId = i;
			div.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap is first recorded in history as an image-click entity, then toggles
					// the large image.
					XImageClickEntity xImageClickEntity = new XImageClickEntity(WhiteBoardManager.getDialogId(activity),
							imageId);
					SaveHistoryManager.addMessage(activity, System.currentTimeMillis() + "", xImageClickEntity
							.toJsonObject().toString());
					clickSmallImage(imageId);
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size50, size50);
			lp.leftMargin = size5;
			lp.bottomMargin = size5;
			ll.addView(div, lp);
			div.setScaleTypes(ImageView.ScaleType.CENTER_CROP);
			// The cache file name is dialogId + "wbimage" + index + ".jpg", the same name
			// clickSmallImage uses. This lets the large view reuse the downloaded file.
			div.requestImage(urls.get(i).getUrl(), WbUtil.getImagePath(activity), WhiteBoardManager
					.getDialogId(activity)
					+ "wbimage" + i + ".jpg");
		}
	}

	public void clickSmallImage(final int imageId) {
		// Uses the current dialog id for the cached file name.
		clickSmallImage(imageId, WhiteBoardManager.getDialogId(activity));
	}

	/**
	 * imageId must be an existing child index of ll_images, because its tag supplies the URL. For
	 * example, an empty URL list gives -1 here from the handleMessage callers.
	 */
	public void clickSmallImage(final int imageId, String dialogId) {
		LinearLayout ll = (LinearLayout) activity.findViewById(R.id.ll_images);
		View v = ll.getChildAt(imageId);
		final WBImageView div = (WBImageView) activity.findViewById(R.id.div_image);
		final String url = v.getTag().toString();
		// If the large view is already showing this URL, or has no URL tag yet, the tap closes it.
		// Otherwise the tap loads and opens the tapped image.
		if (div.isShown() && (div.getTag() == null || (url.equals(div.getTag().toString())))) {
			View parent = activity.findViewById(R.id.rl_images);
			// Shrinks from full size to nothing around an absolute pivot at the thumbnail's
			// horizontal centre, just below the image area. The view looks as if it collapses into
			// the thumbnail.
			ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1, 0.0f, v.getLeft() + (v.getWidth() / 2),
					parent.getHeight() + (v.getHeight() / 2));
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The scale animation does not change visibility, so the view is set to GONE
					// only once the shrink ends.
					div.setVisibility(View.GONE);
				}
			});
			div.startAnimation(animation);
		} else {
			div.requestImage(url, WbUtil.getImagePath(activity), dialogId + "wbimage" + imageId + ".jpg");
			View parent = activity.findViewById(R.id.rl_images);
			// Grows from zero to full size around the same thumbnail-centred pivot.
			ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0, 1.0f, v.getLeft() + (v.getWidth() / 2),
					parent.getHeight() + (v.getHeight() / 2));
			animation.setDuration(500);
			// The tag and image id are set here so the next tap can tell it is the same image.
			// Strokes on the view can then be labelled with this id.
			div.setTag(url);
			div.setImageId(imageId);
			div.setVisibility(View.VISIBLE);
			div.startAnimation(animation);
		}
	}

	private void setNotSelected() {
		// Clears all three tool buttons so only the one just clicked is shown selected.
		View v = activity.findViewById(R.id.iv_pen);
		v.setSelected(false);
		v = activity.findViewById(R.id.iv_eraser);
		v.setSelected(false);
		v = activity.findViewById(R.id.iv_scroll);
		v.setSelected(false);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every click first closes the pen and more panels.
			WhiteBoardManager.whiteBoardAnimationHide(activity, activity.findViewById(R.id.ll_pens));
			WhiteBoardManager.whiteBoardAnimationHide(activity, activity.findViewById(R.id.ll_more));
			int id = v.getId();
			if (id == R.id.iv_hangup) {
				WhiteBoardManager.showHangupDialog(activity, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Exits with type 1 while still calling and type 5 otherwise.
						if (uiInfoGetter.getWhiteBoardStatus() == XmppControl.WhiteBoardStatus.calling) {
							uiInfoGetter.exitWhiteBoard(1);
						} else {
							uiInfoGetter.exitWhiteBoard(5);
						}
					}
				});
			} else if (id == R.id.iv_select_photo) {
				Intent in = new Intent(activity, TakePhotoActivity.class);
				in.putExtra("extra_sysimage", true);
				// Opens the photo picker with request code 1.
				activity.startActivityForResult(in, 1);
			} else if (id == R.id.iv_pen) {
				WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
				// Choosing the pen turns the eraser off on both surfaces before opening the colour
				// palette.
				wbView.setEraserEnable(false);
				WBImageView wbiv = (WBImageView) activity.findViewById(R.id.div_image);
				wbiv.setEraserEnable(false);
				setNotSelected();
				v.setSelected(true);
				WhiteBoardManager.whiteBoardAnimationShow(activity, activity.findViewById(R.id.ll_pens));
			} else if (id == R.id.iv_eraser) {
				WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
				// The eraser mode is applied to both surfaces, and a short prompt image explains
				// it.
				wbView.setEraserEnable(true);
				WBImageView wbiv = (WBImageView) activity.findViewById(R.id.div_image);
				wbiv.setEraserEnable(true);
				setNotSelected();
				v.setSelected(true);
				View iv = activity.findViewById(R.id.iv_prompt);
				iv.setBackgroundResource(R.mipmap.whiteboard_eraser_prompt);
				WhiteBoardManager.showPromptAnimation(activity, iv);
			} else if (id == R.id.iv_scroll) {
				WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
				wbView.setScrollEnable(true);
				WBImageView wbiv = (WBImageView) activity.findViewById(R.id.div_image);
				wbiv.setScrollEnable(true);
				setNotSelected();
				v.setSelected(true);
				View iv = activity.findViewById(R.id.iv_prompt);
				iv.setBackgroundResource(R.mipmap.whiteboard_scroll_prompt);
				WhiteBoardManager.showPromptAnimation(activity, iv);
			} else if (id == R.id.iv_more) {
				WhiteBoardManager.whiteBoardAnimationShow(activity, activity.findViewById(R.id.ll_more));
			} else if (id == R.id.iv_page_up) {
				WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
				wbView.pageUp();
			} else if (id == R.id.iv_page_down) {
				WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
				wbView.pageDown();
			} else if (id == R.id.iv_pen_black) {
				WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
				// Each colour is set on both surfaces so switching between board and image keeps
				// the same pen.
				wbView.setPenColor(Color.BLACK);
				WBImageView wbiv = (WBImageView) activity.findViewById(R.id.div_image);
				wbiv.setPenColor(Color.BLACK);
			} else if (id == R.id.iv_pen_blue) {
				WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
				wbView.setPenColor(Color.BLUE);
				WBImageView wbiv = (WBImageView) activity.findViewById(R.id.div_image);
				wbiv.setPenColor(Color.BLUE);
			} else if (id == R.id.iv_pen_red) {
				WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
				wbView.setPenColor(Color.RED);
				WBImageView wbiv = (WBImageView) activity.findViewById(R.id.div_image);
				wbiv.setPenColor(Color.RED);
			} else if (id == R.id.iv_clear_screen) {
				View ivImageDraw = activity.findViewById(R.id.iv_image_draw);
				// Clears only the surface currently in drawing mode, as chosen by iv_image_draw.
				if (ivImageDraw.isSelected()) {
					WBImageView wbiv = (WBImageView) activity.findViewById(R.id.div_image);
					wbiv.clearScreen();
				} else {
					WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
					wbView.clearScreen();
				}
			} else if (id == R.id.iv_voice) {
				// Toggles the stored mute flag, shows it on the button and applies it to the local
				// stream.
				uiInfoGetter.setMute(!uiInfoGetter.getMute());
				v.setSelected(uiInfoGetter.getMute());
				uiInfoGetter.muteLocalAudioStream(uiInfoGetter.getMute());
			} else if (id == R.id.iv_image_draw) {
				// Toggling this button swaps which surface accepts drawing; the two are always set
				// opposite.
				v.setSelected(!v.isSelected());
				WBImageView wbiv = (WBImageView) activity.findViewById(R.id.div_image);
				WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
				wbiv.setDrawEnable(v.isSelected());
				wbView.setDrawEnable(v.isSelected() ? false : true);
			}
		}
	};

	private WBListViewListener wbListViewListener = new WBListViewListener() {
		@Override
		public void onPageChanged(float scrollY, int page, int pageSize, boolean notify) {
			// With notify set, the scroll is sent to the peer. Otherwise it is only saved to local
			// history as a scroll entity.
			if (notify) {
				WhiteBoardManager.sendScrollMessage(activity, scrollY);
			} else {
				XScrollEntity xScrollEntity = new XScrollEntity(WhiteBoardManager.getDialogId(activity), scrollY);
				SaveHistoryManager.addMessage(activity, System.currentTimeMillis() + "", xScrollEntity.toJsonObject()
						.toString());
			}
			setPage();
			WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
			View v = activity.findViewById(R.id.iv_page_up);
			// Page buttons are re-evaluated with the same 0..14 bounds as setButtonEnable.
			v.setEnabled(wbView.getCurrentPageIndex() > 0);
			v = activity.findViewById(R.id.iv_page_down);
			v.setEnabled(wbView.getCurrentPageIndex() < 14);
		}

		@Override
		public void onTouchEvent(int id, int action, float x, float y, int color, float width, boolean eraserEnable) {
			// Board strokes go out with imageId -1 and a bitmap size of 0×0. handleMessage uses -1
			// to tell board events from image events.
			if (eraserEnable) {
				WhiteBoardManager.sendEraseMessage(activity, -1, id, action, x, y, width, 0, 0);
			} else {
				WhiteBoardManager.sendDrawMessage(activity, -1, id, action, x, y, color, width, 0, 0);
			}
		}

		@Override
		public void onClearScreen(float left, float top, float right, float bottom, float width) {
			// A board clear is sent as a rectangle with imageId -1.
			WhiteBoardManager.sendClearScreenMessage(activity, -1, left, top, right, bottom, width, 0, 0);
		}

		@Override
		public void onClearScreen(int imageId, float left, float top, float right, float bottom, float width,
				int bmWidth, int bmHeight) {
			// Image clears carry the image id and bitmap size so the receiver can apply the
			// rectangle through ImagePathManager.
			WhiteBoardManager.sendClearScreenMessage(activity, imageId, left, top, right, bottom, width, bmWidth,
					bmHeight);
		}

		@Override
		public void onTouchEvent(int imageId, int id, int action, float x, float y, int color, float width,
				boolean eraserEnable, int bmWidth, int bmHeight) {
			// Image strokes carry the image id and the bitmap's width and height, matching the
			// ImagePathManager calls in handleMessage.
			if (eraserEnable) {
				WhiteBoardManager.sendEraseMessage(activity, imageId, id, action, x, y, width, bmWidth, bmHeight);
			} else {
				WhiteBoardManager.sendDrawMessage(activity, imageId, id, action, x, y, color, width, bmWidth, bmHeight);
			}
		}

		@Override
		public void onTouch() {
			// Any touch on a drawing surface closes the pen and more panels.
			WhiteBoardManager.whiteBoardAnimationHide(activity, activity.findViewById(R.id.ll_pens));
			WhiteBoardManager.whiteBoardAnimationHide(activity, activity.findViewById(R.id.ll_more));
		}
	};

	/**
	 * Bound to this object, so every posted message ends up in handleMessage.
	 */
	protected NormalHandler<HandlerCallback> handler = new NormalHandler<HandlerCallback>(this);

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH_TIME:
			// Each tick advances the counter, redraws it and schedules the next tick. The timer
			// keeps going until onDestory removes it.
			time++;
			setTime();
			handler.removeMessages(MSG_REFRESH_TIME);
			handler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 1000);
			break;
		case MSG_CAMERA_PROMPT:
			View cameraPrompt = activity.findViewById(R.id.iv_camera_prompt);
			cameraPrompt.setVisibility(View.GONE);
			break;
		case MSG_XMPP_SCROLL:
			XScrollEntity xScrollEntity = (XScrollEntity) msg.obj;
			WBListView wbView = (WBListView) activity.findViewById(R.id.wblv);
			// Moves the board to the peer's scroll position.
			wbView.pageTo(xScrollEntity.getScrollY());
			break;
		case MSG_XMPP_ERASE:
			wbView = (WBListView) activity.findViewById(R.id.wblv);
			XEraseEntity xEraseEntity = (XEraseEntity) msg.obj;
			// A rectangle erase uses points 0 and 1 as opposite corners. Board erases go to the
			// list view, and image erases go to ImagePathManager with the sender's bitmap size.
			if (xEraseEntity.getType() == XEraseEntity.Type.rect) {
				if (xEraseEntity.getImageId() == -1) {
					wbView.clearScreenPercent(xEraseEntity.getPoints().get(0).x, xEraseEntity.getPoints().get(0).y,
							xEraseEntity.getPoints().get(1).x, xEraseEntity.getPoints().get(1).y);
				} else {
					ImagePathManager.clearScreen(activity, xEraseEntity.getImageId(), xEraseEntity.getPoints().get(0).x,
							xEraseEntity.getPoints().get(0).y, xEraseEntity.getPoints().get(1).x, xEraseEntity
									.getPoints().get(1).y, xEraseEntity.getBmWidth(), xEraseEntity.getBmHeight());
				}
			} else if (xEraseEntity.getType() == XEraseEntity.Type.path) {
				// A path erase replays one point per message as an eraser touch. The colour passed
				// is ignored in favour of the eraser flag.
				if (xEraseEntity.getImageId() == -1) {
					wbView.touchEvent(xEraseEntity.getCmd(), XEraseEntity.Action.toEventAction(xEraseEntity.getAction()),
							xEraseEntity.getPoints().get(0).x, xEraseEntity.getPoints().get(0).y, Color.BLACK,
							xEraseEntity.getBrushSize(), true);
				} else {
					ImagePathManager.touchEvent(activity, xEraseEntity.getImageId(), xEraseEntity.getCmd(),
							XEraseEntity.Action.toEventAction(xEraseEntity.getAction()), xEraseEntity.getPoints().get(0).x,
							xEraseEntity.getPoints().get(0).y, Color.BLACK, xEraseEntity.getBrushSize(), true,
							xEraseEntity.getBmWidth(), xEraseEntity.getBmHeight());
				}
			}
			break;
		case MSG_XMPP_DRAW:
			wbView = (WBListView) activity.findViewById(R.id.wblv);
			XDrawEntity xDrawEntity = (XDrawEntity) msg.obj;
			if (xDrawEntity.getType() == XDrawEntity.Type.image) {
				List<XUrlEntity> items = xDrawEntity.getUrls();
				// The peer is announcing images. The announcement is ignored while this side is
				// the requester and still sending its own image.
				if (!xDrawEntity.isResponse()) {
					if (!(requester && uiInfoGetter.isImageSending())) {
						// Otherwise the lists are merged and the combined list is logged.
						// Thumbnails are rebuilt, the newest image is opened, and the full list is
						// sent back as a response.
						mergeImageUrls(items);
						XDrawEntity xImage = new XDrawEntity(WhiteBoardManager.getDialogId(activity), urls, false,
								XDrawEntity.Type.image);
						xDrawEntity.setCmd(200000 + xDrawEntity.getCmd());
						SaveHistoryManager.addMessage(activity, System.currentTimeMillis() + "", xImage.toJsonObject()
								.toString());
						refreshImages();
						clickSmallImage(urls.size() - 1);
						// Only the responder side stops its own pending send here.
						if (!requester) {
							uiInfoGetter.stopSendImage();
						}
						setSelectImageButtonEnable(true);
						WhiteBoardManager.sendImageMessage(activity, true, urls);
					}
				} else if (requester) {
					urls = items;
					XDrawEntity xImage = new XDrawEntity(WhiteBoardManager.getDialogId(activity), urls, false,
							XDrawEntity.Type.image);
					xDrawEntity.setCmd(200000 + xDrawEntity.getCmd());
					SaveHistoryManager.addMessage(activity, System.currentTimeMillis() + "", xImage.toJsonObject()
							.toString());
					refreshImages();
					clickSmallImage(getUrls().size() - 1);
					uiInfoGetter.stopSendImage();
					setSelectImageButtonEnable(true);
				} else {
					// The responder already holds the list, so it only opens the last image and
					// ends its send state.
					clickSmallImage(getUrls().size() - 1);
					uiInfoGetter.stopSendImage();
					setSelectImageButtonEnable(true);
				}
			} else if (xDrawEntity.getType() == XDrawEntity.Type.path) {
				// Draw paths use the same -1 rule: the board replays the touch directly, and an
				// image stroke goes through ImagePathManager with the sender's bitmap size.
				if (xDrawEntity.getImageId() == -1) {
					wbView.touchEvent(xDrawEntity.getCmd(), XDrawEntity.Action.toEventAction(xDrawEntity.getAction()),
							xDrawEntity.getPoints().get(0).x, xDrawEntity.getPoints().get(0).y, xDrawEntity
									.getBrushColor(), xDrawEntity.getBrushSize(), false);
				} else {
					ImagePathManager.touchEvent(activity, xDrawEntity.getImageId(), xDrawEntity.getCmd(),
							XDrawEntity.Action.toEventAction(xDrawEntity.getAction()), xDrawEntity.getPoints().get(0).x,
							xDrawEntity.getPoints().get(0).y, xDrawEntity.getBrushColor(), xDrawEntity.getBrushSize(),
							false, xDrawEntity.getBmWidth(), xDrawEntity.getBmHeight());
				}
			}
			break;
		}
	}

	public void refreshXmppUi(XEntity xEntity) {
		// Other event types leave what at 0, which handleMessage does not handle, so they are
		// dropped.
		Message msg = new Message();
		if (xEntity.getEvent() == XEntity.Event.scroll) {
			msg.what = MSG_XMPP_SCROLL;
		} else if (xEntity.getEvent() == XEntity.Event.erase) {
			msg.what = MSG_XMPP_ERASE;
		} else if (xEntity.getEvent() == XEntity.Event.draw) {
			msg.what = MSG_XMPP_DRAW;
		}
		msg.obj = xEntity;
		// The entity is posted rather than applied, so the view changes run later in handleMessage
		// through the handler.
		handler.sendMessage(msg);
	}

	/**
	 * Hooks the owning screen provides: session status, mute state, audio stream control,
	 * image-send state and exit.
	 */
	public interface UIInfoGetter {
		XmppControl.WhiteBoardStatus getWhiteBoardStatus();

		boolean isImageSending();

		boolean getMute();

		void setMute(boolean mute);

		void muteAllRemoteAudioStreams(boolean isMute);

		void muteLocalAudioStream(boolean isMute);

		void stopSendImage();

		void exitWhiteBoard(int exitType);
	}
}
