/*
 * Shows one service entry passed in EXTRA_SP and lets the user follow or unfollow it, toggle its
 * message reminder, open its history, view its logo and, for the user's own school, add a desktop
 * shortcut. onCreate reads the entity, wires the views and popup, prefetches the logo, then asks
 * the server for full details. Each request method sends mSpEntity's svr number id and a response
 * object carrying that id. broadcastHttp dispatches on the response class and acts only when the
 * id matches. Detail results replace mSpEntity and redraw the page. A follow opens SPHomeActivity,
 * an unfollow closes the page, and a reminder update saves the new state.
 */
package com.renrarix.scjy.ui.activity.application.sp;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.constants.Constants;
import com.renrarix.scjy.data.database.message.MessageNoRemindSet;
import com.renrarix.scjy.data.entity.sp.SpEntity;
import com.renrarix.scjy.http.request.sp.FollowRequest;
import com.renrarix.scjy.http.request.sp.GetPushSvrDetailRequest;
import com.renrarix.scjy.http.request.sp.NoFollowRequest;
import com.renrarix.scjy.http.request.sp.UpdateReceiveMsgRequest;
import com.renrarix.scjy.http.response.sp.FollowResponse;
import com.renrarix.scjy.http.response.sp.GetPushSvrDetailResponse;
import com.renrarix.scjy.http.response.sp.NoFollowResponse;
import com.renrarix.scjy.http.response.sp.UpdateReceiveMsgResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageManager;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.downloads.image.ImageTask.ImageType;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask.TaskError;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

public class SPDetailsActivity extends BaseActivity {
	public static final String EXTRA_SP = "extra_sp";

	/**
	 * Latest logo task; the shortcut handler builds a new one and reuses it for the icon.
	 */
	private ImageTask mImageTask;
	private SpEntity mSpEntity;
	private PopupWindow mPopupWindow;

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			// Only the popup's text view, which shares the tv_name id, gets this listener; the
			// page's own tv_name is not wired, so this case is the popup's shortcut item.
			case R.id.tv_name:
				requestImage(false);
				// The icon argument is whatever ImageManager.requestImage returns for the task
				// just built without reload.
				NormalUtil.createDeskShortCutByParameter(mBaseActivity,
						getString(R.string.app_skip_my_school),
						ImageManager.requestImage(mBaseActivity, mImageTask),
						Constants.APP_SKIP_MY_SCHOOL);
				mPopupWindow.dismiss();
				break;

			case R.id.ib_desk:
				View anchor = findViewById(R.id.ib_desk);
				// Drops the popup under the desk button, shifted 10 pixels up.
				mPopupWindow.showAsDropDown(anchor, 0, -10);
				break;

			case R.id.div_logo:
				String urls = XxtUtil.getSpLogoUrl(mBaseActivity,
						mSpEntity.getImageId(), false);
				int defaultResid = XxtUtil.getDefaultAvatarResid(mBaseActivity,
						GlobalManager.getSN(mBaseActivity));
				Intent intent = new Intent(mBaseActivity,
						ViewImageActivity.class);
				intent.putExtra("extra_urls", urls);
				intent.putExtra("extra_default_resid", defaultResid);
				intent.putExtra("extra_reload", true);
				mBaseActivity.startActivity(intent);
				break;

			case R.id.cb_sms_noremind:// 消息提醒
				CheckBox checkBox = (CheckBox) findViewById(R.id.cb_sms_noremind);
				// The CheckBox has already toggled when onClick runs, so a now-checked box sends
				// state 1 and an unchecked one sends 0; the box is redrawn from server state only
				// on success.
				boolean isMessageNoRemind = checkBox.isChecked();
				requestUpdateReceiveMsg(isMessageNoRemind ? 1 : 0);
				break;
			case R.id.rl_history_details:
				Intent allHistory = new Intent(mBaseActivity,
						SpHistoryActivity.class);
				allHistory.putExtra(SPDetailsActivity.EXTRA_SP, mSpEntity);
				mBaseActivity.startActivity(allHistory);
				break;
			case R.id.btn_follow:
				requestFollow();
				break;
			case R.id.btn_nofollow:
				requestNoFollow();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sp_details);
		initDatas();
		initViews();
		// The first load forces a reload; the shortcut path later asks without reload.
		requestImage(true);
		requestSpDetail();
	}

	private void initDatas() {
		mSpEntity = (SpEntity) getIntent().getSerializableExtra(EXTRA_SP);
	}

	private void initViews() {
		View view = findViewById(R.id.btn_back);
		view.setOnClickListener(mOnClickListener);
		view = findViewById(R.id.rl_history_details);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.btn_follow);
		view.setOnClickListener(mOnClickListener);
		view = findViewById(R.id.btn_nofollow);
		view.setOnClickListener(mOnClickListener);
		view = findViewById(R.id.cb_sms_noremind);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.ib_desk);
		// The shortcut button only appears when the entry belongs to the user's school.
		view.setVisibility(isMySchool() ? View.VISIBLE : View.GONE);
		view.setOnClickListener(mOnClickListener);

		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(mSpEntity.getName());

		tv = (TextView) findViewById(R.id.tv_name);
		tv.setText(mSpEntity.getName());

		DynamicImageView dynamicImageView = (DynamicImageView) findViewById(R.id.div_logo);
		String logoUrl = XxtUtil.getSpLogoUrl(mBaseActivity,
				mSpEntity.getImageId(), true);
		mBaseActivity.addBroadcastView(dynamicImageView);
		dynamicImageView
				.setImageResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_avatar_big_kid
						: R.drawable.bg_avatar_big);
		dynamicImageView
				.setDefaultSrcResId(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_avatar_big_kid
						: R.drawable.bg_avatar_big);
		dynamicImageView.setImageType(ImageType.CIRCLE);
		dynamicImageView.requestImage(logoUrl);
		dynamicImageView.setOnClickListener(mOnClickListener);

		initPopupWindow();
	}

	private boolean isMySchool() {
		String code = mSpEntity.getSpCode();
		// Compares the first five characters of the SP code with the stored school code, e.g.
		// "12345678" is checked as "12345". A code shorter than five characters makes substring
		// throw.
		return code.substring(0, 5).equals(
				ShareManager.getUserSchoolCode(mBaseActivity));
	}

	private void initPopupWindow() {
		mPopupWindow = new PopupWindow(mBaseActivity);

		// Inflated without a parent; its tv_name becomes the shortcut menu item handled in
		// onClick.
		View view = mLayoutInflater.inflate(R.layout.item_webview_popup, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_name);
		tv.setText(R.string.app_skip_popup);
		tv.setOnClickListener(mOnClickListener);
		mPopupWindow.setContentView(view);

		int width = getResources().getDimensionPixelSize(R.dimen.size120);
		int height = getResources().getDimensionPixelSize(R.dimen.size110);
		// A background drawable is set so that, with focusable and outside-touchable, a tap
		// outside closes the popup.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
	}

	private void requestImage(boolean reload) {
		String url = XxtUtil.getSpLogoUrl(mBaseActivity,
				mSpEntity.getImageId(), true);
		mImageTask = new ImageTask(url);
		mImageTask.setReload(reload);
		mImageTask.setImageType(ImageType.ROUND);
		ImageManager.requestImage(mBaseActivity, mImageTask);
	}

	private void requestSpDetail() {
		// Dismissed in broadcastHttp once the matching detail response arrives.
		showLoadingView();
		GetPushSvrDetailRequest request = new GetPushSvrDetailRequest(
				SpEntity.class, GlobalManager.getToken(mBaseActivity),
				mSpEntity.getSvrNumberId());
		GetPushSvrDetailResponse response = new GetPushSvrDetailResponse(
				mSpEntity.getSvrNumberId());
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void refreshRemindMsg() {
		CheckBox checkBox = (CheckBox) findViewById(R.id.cb_sms_noremind);

		// receiveMsg 1 checks the box and stores the SP code in the local no-remind set; any other
		// value unchecks it and removes the code, keeping local state in step with the server.
		if (mSpEntity.getReceiveMsg() == 1) {
			checkBox.setChecked(true);
			MessageNoRemindSet.insertMessageNoRemind(mBaseActivity, ""
					+ mSpEntity.getSpCode());
		} else {
			checkBox.setChecked(false);
			MessageNoRemindSet.deleteMessageNoRemind(mBaseActivity, ""
					+ mSpEntity.getSpCode());
		}
	}

	private void refreshViews() {
		TextView tv = (TextView) findViewById(R.id.tv_number);
		tv.setText(getString(R.string.sp_details_number, mSpEntity.getSpCode()));

		View view = findViewById(R.id.rl_details);
		view.setVisibility(View.VISIBLE);
		tv = (TextView) findViewById(R.id.tv_details);
		tv.setText(mSpEntity.getDescription());

		view = findViewById(R.id.rl_msg_switch);
		// History and the reminder switch exist only for followed entries, and exactly one of
		// follow and unfollow is visible.
		view.setVisibility(mSpEntity.isFollow() ? View.VISIBLE : View.GONE);
		view = findViewById(R.id.rl_history_details);
		view.setVisibility(mSpEntity.isFollow() ? View.VISIBLE : View.GONE);

		view = findViewById(R.id.btn_follow);
		view.setVisibility(mSpEntity.isFollow() ? View.GONE : View.VISIBLE);
		view = findViewById(R.id.btn_nofollow);
		view.setVisibility(mSpEntity.isFollow() ? View.VISIBLE : View.GONE);

		refreshRemindMsg();

	}

	private void requestFollow() {
		// Only follow and detail requests show the loading view; unfollow and reminder updates run
		// without it.
		showLoadingView();
		FollowRequest request = new FollowRequest(BaseEntity.class,
				GlobalManager.getToken(mBaseActivity), mSpEntity.getSvrNumberId());
		FollowResponse response = new FollowResponse(mSpEntity.getSvrNumberId());
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestNoFollow() {
		NoFollowRequest request = new NoFollowRequest(BaseEntity.class,
				GlobalManager.getToken(mBaseActivity), mSpEntity.getSvrNumberId());
		// This response carries the whole entity, and broadcastHttp matches it by that entity's
		// svr number id.
		NoFollowResponse response = new NoFollowResponse(mSpEntity);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestUpdateReceiveMsg(int state) {
		UpdateReceiveMsgRequest request = new UpdateReceiveMsgRequest(
				BaseEntity.class, GlobalManager.getToken(mBaseActivity),
				mSpEntity.getSvrNumberId(), state);
		// The state travels with the response so the success branch can store it without rereading
		// the CheckBox.
		UpdateReceiveMsgResponse response = new UpdateReceiveMsgResponse(
				mSpEntity.getSvrNumberId(), state);

		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetPushSvrDetailResponse) {
			GetPushSvrDetailResponse getPushSvrDetailResponse = (GetPushSvrDetailResponse) response;
			// Every HTTP result reaches this callback, so each branch acts only on responses for
			// this entry's id.
			if (mSpEntity.getSvrNumberId() == getPushSvrDetailResponse
					.getSpId()) {
				if (response.getTaskError() == TaskError.NONE) {
					SpEntity spEntity = (SpEntity) response.getBaseEntity();
					if (spEntity.getCode() == 0) {
						// The server copy replaces the entity that came in the intent, so later
						// requests and screens use it.
						mSpEntity = spEntity;
						refreshViews();
					} else {
						NormalUtil.showToast(mBaseActivity,
								spEntity.getErrReason());
					}
				} else {
					NormalUtil.showToast(mBaseActivity,
							response.getTaskErrorMessage());
				}
				dismissLoadingView();
			}
		} else if (response instanceof FollowResponse) {
			FollowResponse followResponse = (FollowResponse) response;
			if (mSpEntity.getSvrNumberId() == followResponse.getSpId()) {
				if (response.getTaskError() == TaskError.NONE) {
					BaseEntity baseEntity = response.getBaseEntity();
					if (baseEntity.getCode() == 0) {
						// After a successful follow the page hands the entity to SPHomeActivity
						// and closes itself.
						Intent intent = new Intent(mBaseActivity,
								SPHomeActivity.class);
						intent.putExtra(EXTRA_SP, mSpEntity);
						startActivity(intent);
						finish();

					} else {
						NormalUtil.showToast(mBaseActivity,
								baseEntity.getErrReason());
					}
				} else {
					NormalUtil.showToast(mBaseActivity,
							response.getTaskErrorMessage());
				}
				dismissLoadingView();
			}
		} else if (response instanceof NoFollowResponse) {
			NoFollowResponse noFollowResponse = (NoFollowResponse) response;
			if (mSpEntity.getSvrNumberId() == noFollowResponse.getSpEntity()
					.getSvrNumberId()) {
				if (response.getTaskError() == TaskError.NONE) {
					BaseEntity baseEntity = response.getBaseEntity();
					if (baseEntity.getCode() == 0) {
						// After a successful unfollow the page just closes.
						finish();
					} else {
						NormalUtil.showToast(mBaseActivity,
								baseEntity.getErrReason());
					}
				} else {
					NormalUtil.showToast(mBaseActivity,
							response.getTaskErrorMessage());
				}
				dismissLoadingView();
			}
		} else if (response instanceof UpdateReceiveMsgResponse) {
			UpdateReceiveMsgResponse updateReceiveMsgResponse = (UpdateReceiveMsgResponse) response;
			if (mSpEntity.getSvrNumberId() == updateReceiveMsgResponse
					.getSpId()) {
				if (response.getTaskError() == TaskError.NONE) {

					BaseEntity baseEntity = response.getBaseEntity();
					if (baseEntity.getCode() == 0) {
						// No loading view was shown for this request, so this branch has none to
						// dismiss.
						mSpEntity.setReceiveMsg(updateReceiveMsgResponse
								.getState());
						refreshRemindMsg();
					} else {
						NormalUtil.showToast(mBaseActivity,
								baseEntity.getErrReason());
					}
				} else {
					NormalUtil.showToast(mBaseActivity,
							response.getTaskErrorMessage());
				}
			}
		}
	}
}
