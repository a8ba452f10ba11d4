package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.scjy.http.request.accesscontrol.ApplyIsConfirmedRequest;
import com.renrarix.scjy.http.request.accesscontrol.ConfirmApplyTimeRequest;
import com.renrarix.scjy.http.request.accesscontrol.ConfirmOtherInRequest;
import com.renrarix.scjy.http.request.accesscontrol.TeacherApplyIsReadRequest;
import com.renrarix.scjy.http.request.accesscontrol.TeacherOtherIsConfirmedRequest;
import com.renrarix.scjy.http.request.accesscontrol.TeacherOtherIsReadRequest;
import com.renrarix.scjy.http.response.accesscontrol.ApplyIsConfirmedResponse;
import com.renrarix.scjy.http.response.accesscontrol.ConfirmApplyTimeResponse;
import com.renrarix.scjy.http.response.accesscontrol.ConfirmOtherInResponse;
import com.renrarix.scjy.http.response.accesscontrol.TeacherApplyIsReadResponse;
import com.renrarix.scjy.http.response.accesscontrol.TeacherOtherIsConfirmedResponse;
import com.renrarix.scjy.http.response.accesscontrol.TeacherOtherIsReadResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.ComponentInteractive;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.normal.TimeUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DateTimePickDialogUtil;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 预约详情
 */
public class OrderDetailActiviry extends BaseActivity {

	/** 访客申请信息 的 Extra 名称 **/
	public static final String EXTRA_ENTITY = "extra_entity";
	/** 申请的 类型 的 Extra 名称 **/
	public static final String EXTRA_TYPE = "extra_type";

	/** 访客申请信息 **/
	private ApplyInfoEntity mApplyInfo = new ApplyInfoEntity();

	/** 申请的 类型 0:学生 1:教工（访客） **/
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// initDatas must run first, because initViews and refreshViews read mApplyInfo and mType.
		initDatas();
		initViews();
	}

	private void initDatas()
	{
		// This replaces the default entity. Callers must put EXTRA_ENTITY, because every later
		// step reads mApplyInfo without a null check.
		mApplyInfo = (ApplyInfoEntity) getIntent()
				.getSerializableExtra(EXTRA_ENTITY);
		mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
		// The application is marked as read only once, while getTeacherIsRead() is 0. Types other
		// than 0 and 1 send nothing.
		if (mApplyInfo.getTeacherIsRead() == 0) {
			if (mType == 0) {
				requestTeacherApplyIsRead();
			} else if (mType == 1) {
				requestTeacherIsRead();
			}
		}
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		// 我知道了
		v = findViewById(R.id.ib_know);
		v.setOnClickListener(mOnClickListener);
		// 电话
		v = findViewById(R.id.iv_stu_phone);
		v.setOnClickListener(mOnClickListener);

		if (mType == 0) {
			int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity,
					mApplyInfo.getPersonSN());
			DynamicImageView divAvatar = (DynamicImageView) findViewById(R.id.div_avatar);
			divAvatar.setBackgroundResource(resId);
			String url = XxtUtil.getAvatarUrl(mBaseActivity,
					mApplyInfo.getPersonSN(), true);
			addBroadcastView(divAvatar);
			divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
			divAvatar.requestImage(url);

			// Student states: -1 cancelled, 0 pending, 1 agreed, 2 refused, 3 entered, 4 left.
			// Only the pending state shows the editable times and the agree/refuse bar.
			switch (mApplyInfo.getApplyState())
			{
				case -1:// 取消
					v = findViewById(R.id.ll_time2);
					// A cancelled application shows the confirmed time row only if a confirmed
					// begin time exists.
					v.setVisibility(StringUtil.isEmpty(mApplyInfo
							.getConfirmedBeginTime()) ? View.GONE
							: View.VISIBLE);
					v = findViewById(R.id.ib_know);
					v.setVisibility(mApplyInfo.getTeacherState() != 1 ? View.VISIBLE
							: View.GONE);
					break;
				case 0:// 未审核
					findViewById(R.id.ll_time).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
					break;
				case 1:// 同意
					findViewById(R.id.ll_time2).setVisibility(View.VISIBLE);

					break;
				case 2:// 拒绝

					break;
				case 3:// 已入校
					findViewById(R.id.ll_time2).setVisibility(View.VISIBLE);
					v = findViewById(R.id.ib_know);
					v.setVisibility(mApplyInfo.getTeacherState() != 1 ? View.VISIBLE
							: View.GONE);
					break;
				case 4:// 已出校
					findViewById(R.id.ll_time2).setVisibility(View.VISIBLE);
					v = findViewById(R.id.ib_know);
					v.setVisibility(mApplyInfo.getTeacherState() != 1 ? View.VISIBLE
							: View.GONE);
					break;
			}
		} else if (mType == 1) {
			DynamicImageView divAvatar = (DynamicImageView) findViewById(R.id.div_avatar);
			int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity,
					mApplyInfo.getPersonSN());
			divAvatar.setBackgroundResource(resId);
			String url = XxtUtil.getGZImageUrl(mBaseActivity,
					mApplyInfo.getPersonImgUrl(),
					33, true);
			addBroadcastView(divAvatar);
			divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
			divAvatar.requestImage(url);

			// This type has no class line, and it always shows the time row.
			findViewById(R.id.tv_class).setVisibility(View.GONE);
			findViewById(R.id.ll_time2).setVisibility(View.VISIBLE);

			if (mApplyInfo.getApplyState() == 0) {// 未处理状态
				findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);

			} else if (mApplyInfo.getApplyState() == 3
					|| mApplyInfo.getApplyState() == 4) {// 已经处理状态 （入校，出校）
				v = findViewById(R.id.ib_know);
				v.setVisibility(mApplyInfo.getTeacherState() != 1 ? View.VISIBLE
						: View.GONE);
			}
		}
		// 同意
		v = findViewById(R.id.ib_agree);
		v.setOnClickListener(mOnClickListener);
		// 拒绝
		v = findViewById(R.id.ib_refuse);
		v.setOnClickListener(mOnClickListener);
		// 开始时间
		v = findViewById(R.id.tv_start_time);
		v.setOnClickListener(mOnClickListener);
		// 结束时间
		v = findViewById(R.id.tv_end_time);
		v.setOnClickListener(mOnClickListener);

		refreshViews();
	}

	/**
	 * 刷新界面
	 */
	private void refreshViews()
	{
		// 姓名
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(mApplyInfo.getPersonName());

		// 年级
		TextView tvClass = (TextView) findViewById(R.id.tv_class);
		tvClass.setText(getString(R.string.ac_apply_class,
				mApplyInfo.getGrade()));

		// 事由
		TextView tvNote = (TextView) findViewById(R.id.tv_stu_note);
		String reason;
		// If both fields are present they are joined as "reason;other". Otherwise the other reason
		// is used if present, else the reason, which may itself be empty.
		if (!StringUtil.isEmpty(mApplyInfo.getReason())
				&& !StringUtil.isEmpty(mApplyInfo.getOtherReason())) {
			reason = mApplyInfo.getReason() + ";" + mApplyInfo.getOtherReason();
		} else {
			if (!StringUtil.isEmpty(mApplyInfo.getOtherReason())) {
				reason = mApplyInfo.getOtherReason();
			} else {
				reason = mApplyInfo.getReason();
			}
		}
		tvNote.setText(getString(R.string.ac_apply_note, reason));

		TextView tvPhone = (TextView) findViewById(R.id.tv_stu_phone);
		TextView tvState = (TextView) findViewById(R.id.tv_state);
		if (mType == 0) {
			// 日期
			TextView tvDate = (TextView) findViewById(R.id.tv_stu_date);
			// Only the part before the first space of the apply date is shown.
			tvDate.setText(getString(R.string.ac_apply_date, mApplyInfo
					.getApplyDate().split(" ")[0]));

			// Each ';'-separated entry keeps only its part before the first comma, and these parts
			// are joined with commas. "111,x;222,y" gives "111,222", and an empty value gives "".
			// getParentMobile must not be null.
			String[] mobileList = mApplyInfo.getParentMobile().split(";");
			String mobile = "";
			for (int i = 0; i < mobileList.length; i++) {
				if (i == mobileList.length - 1) {
					mobile = mobile + mobileList[i].split(",")[0];
				} else {
					mobile = mobile + mobileList[i].split(",")[0] + ",";
				}
			}

			tvPhone.setText(getString(R.string.ac_apply_phone, mobile));
			switch (mApplyInfo.getApplyState())
			{
				case -1:// 取消
					tvState.setText(R.string.ac_apply_cancel);
					TextView tvTime = (TextView) findViewById(R.id.tv_time);
					// The row shows "begin-end" of the confirmed times.
					tvTime.setText(getString(R.string.ac_apply_time,
							mApplyInfo.getConfirmedBeginTime() + "-"
									+ mApplyInfo.getConfirmedEndTime()));
					break;
				case 0:// 未审核
					tvState.setText(R.string.ac_t_apply_untreated);
					TextView tvStart = (TextView) findViewById(R.id.tv_start_time);
					tvStart.setText(mApplyInfo.getBeginTime());

					TextView tvEnd = (TextView) findViewById(R.id.tv_end_time);
					tvEnd.setText(mApplyInfo.getEndTime());
					break;
				case 1:// 同意
					tvState.setText(R.string.ac_t_apply_agree);
					TextView tvTime2 = (TextView) findViewById(R.id.tv_time);
					tvTime2.setText(getString(R.string.ac_apply_time,
							mApplyInfo.getConfirmedBeginTime() + "-"
									+ mApplyInfo.getConfirmedEndTime()));
					break;
				case 2:// 拒绝
					tvState.setText(R.string.ac_t_apply_refuse);
					break;
				case 3:// 已入校
					tvState.setText(R.string.ac_apply_enter);
					TextView tvTime3 = (TextView) findViewById(R.id.tv_time);
					tvTime3.setText(getString(R.string.ac_apply_time,
							mApplyInfo.getConfirmedBeginTime() + "-"
									+ mApplyInfo.getConfirmedEndTime()));
					break;
				case 4:// 已出校
					tvState.setText(R.string.ac_apply_out);
					TextView tvTime4 = (TextView) findViewById(R.id.tv_time);
					tvTime4.setText(getString(R.string.ac_apply_time,
							mApplyInfo.getConfirmedBeginTime() + "-"
									+ mApplyInfo.getConfirmedEndTime()));
					break;

			}
		} else if (mType == 1) {
			// 日期
			TextView tvDate = (TextView) findViewById(R.id.tv_stu_date);
			tvDate.setText(getString(R.string.ac_apply_date, mApplyInfo
					.getEnterTime().split(" ")[0]));
			tvPhone.setText(getString(R.string.ac_apply_phone,
					mApplyInfo.getMobile()));

			TextView tvTime = (TextView) findViewById(R.id.tv_time);
			// getEnterTime() must contain a space: the part before it is the date and the part
			// after it is the time.
			tvTime.setText(getString(R.string.ac_apply_time, mApplyInfo
					.getEnterTime().split(" ")[1]));

			// Visitor state codes map to different texts from the student codes above. States with
			// no case leave the state label unchanged.
			switch (mApplyInfo.getApplyState())
			{
				case 0:
					tvState.setText(R.string.ac_apply_enter);
					break;
				case 1:
					tvState.setText(R.string.ac_visitor_agree);
					break;
				case 2:
					tvState.setText(R.string.ac_visitor_refuse);
					break;
				case 3:
					tvState.setText(R.string.ac_apply_out);
					break;
			}
		}

	}

	/**
	 * 弹出时间选择框，未选择时默认使用手机当前时间
	 */
	private void selectTime(TextView textView)
	{
		String time;
		// An empty field opens the picker at the current time as HH:mm. Otherwise it opens at the
		// text already in the field.
		if (textView.getText().toString().equals("")) {
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			time = df.format(new Date());
		} else {
			time = textView.getText().toString();
		}

		DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(
				this, time);
		dateTimePickDialog.dateTimePicKDialog(textView);
	}

	/**
	 * 教工（访客）申请标记为已读
	 */
	private void requestTeacherIsRead()
	{
		TeacherOtherIsReadRequest request = new TeacherOtherIsReadRequest(
				BaseEntity.class, GlobalManager.getToken(mBaseActivity),
				mApplyInfo.getApplyID());
		TeacherOtherIsReadResponse response = new TeacherOtherIsReadResponse();
		HttpManager.startRequest(mBaseActivity, request, response);

	}

	/**
	 * 学生预约申请标记为已读
	 */
	private void requestTeacherApplyIsRead()
	{
		TeacherApplyIsReadRequest request = new TeacherApplyIsReadRequest(
				BaseEntity.class, GlobalManager.getToken(mBaseActivity),
				mApplyInfo.getApplyID());
		TeacherApplyIsReadResponse response = new TeacherApplyIsReadResponse();
		HttpManager.startRequest(mBaseActivity, request, response);

	}

	/**
	 * 同意或拒绝学生预约申请操作
	 */
	private void requestConfirmApplyTime(int state, String memo)
	{
		TextView tvStart = (TextView) findViewById(R.id.tv_start_time);
		String startTime = tvStart.getText().toString().trim();

		TextView tvEnd = (TextView) findViewById(R.id.tv_end_time);
		String endTime = tvEnd.getText().toString().trim();

		ConfirmApplyTimeRequest request = null;

		// Agreeing sends the picked times with an empty memo. Refusing sends empty times with the
		// memo. Any other state leaves request null.
		if (state == 1) {
			request = new ConfirmApplyTimeRequest(BaseEntity.class,
					GlobalManager.getToken(mBaseActivity),
					mApplyInfo.getApplyID(), startTime, endTime, state, "");
		} else if (state == 2) {
			request = new ConfirmApplyTimeRequest(BaseEntity.class,
					GlobalManager.getToken(mBaseActivity),
					mApplyInfo.getApplyID(), "", "", state, memo);
		}

		ConfirmApplyTimeResponse response = new ConfirmApplyTimeResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 同意或拒绝教工（访客）申请
	 * 
	 * @param state
	 *            1 同意 2 拒绝
	 */
	private void requestConfirmOtherIn(int state, String memo)
	{
		// The loading view is dismissed in broadcastHttp once the response arrives.
		showLoadingView();
		ConfirmOtherInRequest request = new ConfirmOtherInRequest(
				BaseEntity.class, GlobalManager.getToken(mBaseActivity),
				mApplyInfo.getApplyID(), state, memo);
		ConfirmOtherInResponse response = new ConfirmOtherInResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 申请预约查看后，点击我知道
	 */
	private void requestApplyIsConfirmed()
	{
		showLoadingView();
		ApplyIsConfirmedRequest request = new ApplyIsConfirmedRequest(
				BaseEntity.class, GlobalManager.getToken(mBaseActivity),
				mApplyInfo.getApplyID());

		ApplyIsConfirmedResponse response = new ApplyIsConfirmedResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 教工查看后，点击我知道
	 */
	private void requestVisitorConfirmed()
	{
		showLoadingView();
		TeacherOtherIsConfirmedRequest request = new TeacherOtherIsConfirmedRequest(
				BaseEntity.class, GlobalManager.getToken(mBaseActivity),
				mApplyInfo.getApplyID());
		TeacherOtherIsConfirmedResponse response = new TeacherOtherIsConfirmedResponse();
		HttpManager.startRequest(mBaseActivity, request, response);

	}

	/** * 点击事件监听 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
				// 申请开始时间
				case R.id.tv_start_time:
					TextView tvStart = (TextView) findViewById(R.id.tv_start_time);
					selectTime(tvStart);
					break;
				// 申请结束时间
				case R.id.tv_end_time:
					TextView tvEnd = (TextView) findViewById(R.id.tv_end_time);
					selectTime(tvEnd);
					break;

				// 同意
				case R.id.ib_agree:
					if (mType == 0) {
						TextView tvStart2 = (TextView) findViewById(R.id.tv_start_time);
						String startTime = tvStart2.getText().toString().trim();
						TextView tvEnd2 = (TextView) findViewById(R.id.tv_end_time);
						String endTime = tvEnd2.getText().toString().trim();

						TextView tvDate = (TextView) findViewById(R.id.tv_stu_date);
						String date = tvDate.getText().toString().trim();
						// The date label's text is taken after the full-width colon and its
						// slashes are removed. For isToday to be true it must then match the
						// current string, which has no separators and no leading zero on month or
						// day.
						String observeTime = date.split("：")[1].replace("/", "");

						String currentDate = TimeUtil.getDateOfToday();
						// A month of 03 and a day of 07 become 3 and 7, so the result is the year
						// followed by 37.
						String current = currentDate.split("-")[0]
								+ currentDate.split("-")[1].replaceFirst("^0", "")
								+ currentDate.split("-")[2].replaceFirst("^0", "");
						boolean isToday = observeTime.equals(current);
						// Times are compared as HHmm integers: a start of 08:30 becomes 830, and
						// at 09:15 the current value is 915, so the start is rejected. The check
						// against the current time applies only to today. Both fields must hold
						// H:mm or HH:mm text for parseInt to succeed.
						if (isToday
								&& Integer.parseInt(startTime.replace(":", "")) < Integer
										.parseInt(TimeUtil
												.getFormatTimeByTimeMillis(
														System.currentTimeMillis(),
														"HHmm"))) {
							showPromptDialog(true);
						} else if (Integer.parseInt(endTime.replace(":", "")) < Integer
								.parseInt(startTime.replace(":", ""))) {
							showPromptDialog(false);
						} else {
							requestConfirmApplyTime(1, "");
						}
					} else if (mType == 1) {
						final AlertDialog dialog = new AlertDialog.Builder(
								mBaseActivity).create();
						dialog.setCancelable(false);
						final EditText et = new EditText(mBaseActivity);
						// The placeholder EditText lets the dialog window accept keyboard input.
						// The layout set after show() then replaces the dialog's own contents.
						dialog.setView(et);
						dialog.show();
						Window window = dialog.getWindow();
						window.setBackgroundDrawableResource(R.color.transparent);
						// setContentView must come after show(), because AlertDialog installs its
						// own content when it is first shown.
						window.setContentView(R.layout.util_prompt_alert_dialog);
						TextView tvTitle = (TextView) window
								.findViewById(R.id.tv_title);
						tvTitle.setText(R.string.ac_reserve_agree);

						EditText et2 = (EditText) window
								.findViewById(R.id.et_message);
						et2.setHint(R.string.ac_order_hint);
						final EditText et3 = et2;

						Button btnConfirm = (Button) window
								.findViewById(R.id.btn_confirm);
						btnConfirm.setText(R.string.ac_reserve_agree);
						btnConfirm.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v)
							{
								dialog.dismiss();
								// An agreement may be sent with an empty memo.
								requestConfirmOtherIn(1, et3.getText()
										.toString().trim());
							}
						});

						Button btnCancel = (Button) window
								.findViewById(R.id.btn_cancel);
						btnCancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v)
							{
								dialog.dismiss();
							}
						});
					}
					break;

				// 拒绝
				case R.id.ib_refuse:
					final AlertDialog dialog = new AlertDialog.Builder(
							mBaseActivity).create();
					dialog.setCancelable(false);
					final EditText et = new EditText(mBaseActivity);
					dialog.setView(et);
					dialog.show();
					Window window = dialog.getWindow();
					window.setBackgroundDrawableResource(R.color.transparent);
					window.setContentView(R.layout.util_prompt_alert_dialog);

					TextView tvTitle = (TextView) window
							.findViewById(R.id.tv_title);
					tvTitle.setText(R.string.ac_reserve_refuse);

					EditText et2 = (EditText) window
							.findViewById(R.id.et_message);
					final EditText et3 = et2;

					Button btnConfirm = (Button) window
							.findViewById(R.id.btn_confirm);
					btnConfirm.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v)
						{
							// A refusal needs a non-empty reason for both types. The dialog stays
							// open here; a successful response finishes the activity.
							if (!StringUtil.isEmpty(et3.getText().toString()
									.trim())) {
								if (mType == 0) {

									requestConfirmApplyTime(2, et3.getText()
											.toString().trim());
								} else if (mType == 1) {
									requestConfirmOtherIn(2, et3.getText()
											.toString().trim());
								}
							} else {
								NormalUtil
										.showToast(mBaseActivity,
												R.string.ac_teacher_reason_err);
							}

						}
					});

					Button btnCancel = (Button) window
							.findViewById(R.id.btn_cancel);
					btnCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
					break;

				// 我知道了
				case R.id.ib_know:
					if (mType == 0) {
						requestApplyIsConfirmed();
					} else if (mType == 1) {
						requestVisitorConfirmed();
					}

					break;

				// 拨打电话（取第一个号码）
				case R.id.iv_stu_phone:
					TextView tvPhone = (TextView) findViewById(R.id.tv_stu_phone);

					String mobile = "";
					if (!StringUtil.isEmpty(mApplyInfo.getParentMobile())
							|| !StringUtil.isEmpty(mApplyInfo.getMobile())) {

						// The number is read back from the displayed phone text after the
						// full-width colon. That text may list several numbers separated by
						// commas, and only the first is dialled.
						mobile = tvPhone.getText().toString().trim()
								.split("：")[1];

					}
					if (!StringUtil.isEmpty(mobile)) {

						ComponentInteractive.launchPhone(mBaseActivity,
								mobile.split(",")[0]);

					}
					break;
			}
		}
	};

	/**
	 * 时间错误提示框
	 */
	private void showPromptDialog(boolean isCurrentTimeErr)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(isCurrentTimeErr ? R.string.ac_apply_time_err2
				: R.string.ac_apply_time_err);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Only these four responses finish the activity on success. The read-mark responses sent
		// from initDatas are ignored here.
		if (response instanceof ConfirmApplyTimeResponse
				|| response instanceof ApplyIsConfirmedResponse
				|| response instanceof ConfirmOtherInResponse
				|| response instanceof TeacherOtherIsConfirmedResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				// A code of 0 means the server accepted the action. Any other code shows the
				// server's reason and leaves the page open.
				if (entity.getCode() == 0) {
					finish();
					NormalUtil.showToast(mBaseActivity,
							R.string.ac_apply_treated_successed);
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}
			// The loading view is dismissed for success, server error and task error alike.
			dismissLoadingView();
		}
	}
}
