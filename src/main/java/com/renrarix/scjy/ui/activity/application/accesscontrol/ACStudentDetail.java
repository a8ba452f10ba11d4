/*
 * Shows one student leave or return record and lets a teacher approve or refuse it. The record may
 * arrive in the intent as an entity, which is drawn at once, or only as an ID. In both cases the
 * full record is fetched again and redrawn when it arrives. The agree and refuse buttons start
 * hidden. refreshViews reveals them only for a teacher looking at a record whose teacher state is
 * 0, and refuse exists only for leaving. mStudentType picks the title, time, labels and which
 * confirm request is sent. A successful confirm closes the screen.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.scjy.http.request.accesscontrol.ConfirmStudentInRequest;
import com.renrarix.scjy.http.request.accesscontrol.ConfirmStudentOutRequest;
import com.renrarix.scjy.http.request.accesscontrol.GetStudentOutInInfoRequest;
import com.renrarix.scjy.http.request.accesscontrol.TeacherStudentOutInIsReadRequest;
import com.renrarix.scjy.http.response.accesscontrol.ConfirmStudentInResponse;
import com.renrarix.scjy.http.response.accesscontrol.ConfirmStudentOutResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetStudentOutInInfoResponse;
import com.renrarix.scjy.http.response.accesscontrol.TeacherStudentOutInIsReadResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

/**
 * 学生进出校详情：门卫查看；老师查看并审核（放行/返校）
 */
public class ACStudentDetail extends BaseActivity {

	public static final String EXTRA_PID = "extra_pid";
	public static final String EXTRA_ENTITY = "extra_entity";
	public static final String EXTRA_PERSON_TYPE = "extra_person_type";
	public static final String EXTRA_STUDENT_TYPE = "extra_student_type";

	/** 老师审核 **/
	public static final int PERSON_TYPE_TEACHER = 1;
	/** 门卫查看 **/
	public static final int PERSON_TYPE_GUARD = 2;

	/**
	 * Record ID used by every request. It is the entity's apply ID when an entity is passed,
	 * otherwise the EXTRA_PID value, which defaults to 0.
	 */
	private long mID;
	private int mPersonType;
	private int mStudentType;
	private ApplyInfoEntity mApplyInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac_student_detail);

		initDatas();
		initViews();
	}

	private void initDatas() {
		Intent intent = getIntent();
		// Missing extras fall back to teacher mode and a return record.
		mPersonType = intent.getIntExtra(EXTRA_PERSON_TYPE, PERSON_TYPE_TEACHER);
		mStudentType = intent.getIntExtra(EXTRA_STUDENT_TYPE, ApplyInfoEntity.STATE_SRUDENT_IN);
		mApplyInfo = (ApplyInfoEntity) intent.getSerializableExtra(EXTRA_ENTITY);
		mID = mApplyInfo != null ? mApplyInfo.getApplyID() : intent.getLongExtra(EXTRA_PID, 0);
	}

	private void initViews() {
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.ib_agree);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.ib_refuse);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.div_photo);
		v.setOnClickListener(mOnClickListener);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mStudentType == ApplyInfoEntity.STATE_SRUDENT_OUT ? R.string.ac_guard_student_out
				: R.string.ac_guard_student_in);

		Button btnAgree = (Button) findViewById(R.id.ib_agree);
		btnAgree.setText(mStudentType == ApplyInfoEntity.STATE_SRUDENT_OUT ? R.string.ac_student_detail_release
				: R.string.ac_student_detail_back);
		// Both action buttons stay hidden until refreshViews has a record to judge.
		btnAgree.setVisibility(View.GONE);
		findViewById(R.id.ib_refuse).setVisibility(View.GONE);

		if (mApplyInfo != null) {
			refreshViews();
			// A record the teacher has not read yet is marked read on the server. This call shows
			// no loading view and runs alongside the detail fetch.
			if (mApplyInfo.getTeacherIsRead() == 0) {
				requestIsRead();
			}
		}
		// The record is always refetched, even when an entity was passed, so the screen ends on
		// the server's current state.
		requestStudentOutInInfo();
	}

	private void refreshViews() {
		DynamicImageView divAvatar = (DynamicImageView) findViewById(R.id.div_avatar);
		divAvatar.setBackgroundResource(XxtUtil.getDefaultAvatarResid(mBaseActivity, mApplyInfo.getStudentSn()));
		addBroadcastView(divAvatar);
		divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
		divAvatar.requestImage(XxtUtil.getAvatarUrl(mBaseActivity, mApplyInfo.getStudentSn(), true));

		TextView tv = (TextView) findViewById(R.id.tv_name);
		tv.setText(mApplyInfo.getStudentName());

		tv = (TextView) findViewById(R.id.tv_class);
		tv.setText(mApplyInfo.getGrade());

		tv = (TextView) findViewById(R.id.tv_time);
		tv.setText(mStudentType == ApplyInfoEntity.STATE_SRUDENT_OUT ? mApplyInfo.getLeaveTime() : mApplyInfo
				.getEnterTime());

		String reason;
		// Example: reason "A" with other reason "B" gives "A;B", and only "B" gives "B". Otherwise
		// the reason alone is shown, even if it is empty.
		if (!StringUtil.isEmpty(mApplyInfo.getReason()) && !StringUtil.isEmpty(mApplyInfo.getOtherReason())) {
			reason = mApplyInfo.getReason() + ";" + mApplyInfo.getOtherReason();
		} else if (!StringUtil.isEmpty(mApplyInfo.getOtherReason())) {
			reason = mApplyInfo.getOtherReason();
		} else {
			reason = mApplyInfo.getReason();
		}
		tv = (TextView) findViewById(R.id.tv_reason);
		tv.setText(reason);

		tv = (TextView) findViewById(R.id.tv_state);
		// Teacher state 1 shows as released or returned, depending on the record type. State 2
		// shows as refused, and any other value as waiting.
		if (mApplyInfo.getTeacherState() == 1) {
			tv.setText(mStudentType == ApplyInfoEntity.STATE_SRUDENT_OUT ? R.string.ac_student_detail_released
					: R.string.ac_student_detail_backed);
		} else if (mApplyInfo.getTeacherState() == 2) {
			tv.setText(R.string.ac_student_detail_refused);
		} else {
			tv.setText(R.string.ac_student_detail_wait);
		}

		tv = (TextView) findViewById(R.id.tv_memo);
		// The memo line is hidden when there is no memo.
		tv.setVisibility(StringUtil.isEmpty(mApplyInfo.getAppleMemo()) ? View.GONE : View.VISIBLE);
		tv.setText(mApplyInfo.getAppleMemo());

		DynamicImageView divPhoto = (DynamicImageView) findViewById(R.id.div_photo);
		divPhoto.setVisibility(StringUtil.isEmpty(mApplyInfo.getStudentImgUrl()) ? View.GONE : View.VISIBLE);
		// The photo is requested only when there is an image URL, as a 300 by 300 thumbnail with
		// rounded corners.
		if (!StringUtil.isEmpty(mApplyInfo.getStudentImgUrl())) {
			divPhoto.setThumbnailWidth(300);
			divPhoto.setThumbnailHeight(300);
			divPhoto.setImageType(ImageTask.ImageType.ROUND);
			addBroadcastView(divPhoto);
			divPhoto.requestImage(XxtUtil.getGZImageUrl(mBaseActivity, mApplyInfo.getStudentImgUrl(), 33, true));
		}

		// 只有老师可以审核尚未处理的记录；返校只需确认，放行可以拒绝
		boolean confirm = mPersonType == PERSON_TYPE_TEACHER && mApplyInfo.getTeacherState() == 0;
		findViewById(R.id.ib_agree).setVisibility(confirm ? View.VISIBLE : View.GONE);
		// Example: a teacher viewing a pending leave record sees both buttons, and a pending
		// return record shows only agree. A guard, or any record already decided, shows neither.
		findViewById(R.id.ib_refuse).setVisibility(confirm && mStudentType == ApplyInfoEntity.STATE_SRUDENT_OUT ? View.VISIBLE
				: View.GONE);
	}

	private void requestStudentOutInInfo() {
		showLoadingView();
		GetStudentOutInInfoRequest request = new GetStudentOutInInfoRequest(ApplyInfoEntity.class,
				GlobalManager.getToken(mBaseActivity), mID);
		GetStudentOutInInfoResponse response = new GetStudentOutInInfoResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestIsRead() {
		TeacherStudentOutInIsReadRequest request = new TeacherStudentOutInIsReadRequest(BaseEntity.class,
				GlobalManager.getToken(mBaseActivity), mID);
		TeacherStudentOutInIsReadResponse response = new TeacherStudentOutInIsReadResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * @param state 1 放行 2 不放行
	 */
	private void requestConfirm(int state, String memo) {
		showLoadingView();
		// The leave request carries the state; the return request carries only the ID and the
		// memo.
		if (mStudentType == ApplyInfoEntity.STATE_SRUDENT_OUT) {
			ConfirmStudentOutRequest request = new ConfirmStudentOutRequest(BaseEntity.class,
					GlobalManager.getToken(mBaseActivity), mID, state, memo);
			ConfirmStudentOutResponse response = new ConfirmStudentOutResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		} else {
			ConfirmStudentInRequest request = new ConfirmStudentInRequest(BaseEntity.class,
					GlobalManager.getToken(mBaseActivity), mID, memo);
			ConfirmStudentInResponse response = new ConfirmStudentInResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	private void showRefuseDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).create();
		// The dialog cannot be cancelled from outside, so it closes only through its own buttons.
		dialog.setCancelable(false);
		dialog.setView(new EditText(mBaseActivity));
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.util_prompt_alert_dialog);

		TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.ac_reserve_refuse);

		final EditText et = (EditText) window.findViewById(R.id.et_message);

		Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String memo = et.getText().toString().trim();
				// A refusal needs a reason. Empty or blank text keeps the dialog open with a
				// toast.
				if (StringUtil.isEmpty(memo)) {
					NormalUtil.showToast(mBaseActivity, R.string.ac_teacher_reason_err);
				} else {
					dialog.dismiss();
					requestConfirm(2, memo);
				}
			}
		});

		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.ib_agree:
				// Agree sends state 1 with an empty memo, for both leave and return records.
				requestConfirm(1, "");
				break;
			case R.id.ib_refuse:
				showRefuseDialog();
				break;
			case R.id.div_photo:
				Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
				intent.putExtra("extra_urls",
						XxtUtil.getGZImageUrl(mBaseActivity, mApplyInfo.getStudentImgUrl(), 33, false));
				intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetStudentOutInInfoResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				ApplyInfoEntity entity = (ApplyInfoEntity) response.getBaseEntity();
				if (entity.getCode() == 0) {
					// The fetched entity replaces mApplyInfo, so later redraws and the photo click
					// use the server's data.
					mApplyInfo = entity;
					refreshViews();
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		} else if (response instanceof ConfirmStudentInResponse || response instanceof ConfirmStudentOutResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					// A successful confirm closes the screen. A server error or task error leaves
					// it open so the action can be tried again.
					finish();
					NormalUtil.showToast(mBaseActivity, R.string.ac_apply_treated_successed);
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
	}
}
