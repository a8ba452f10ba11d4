/*
 * Shows one visitor access application, fetched by the ID passed in the intent. Staff can mark the
 * visitor as gone out, open the full reason text, enlarge the ID photo and print a summary to a
 * Bluetooth printer. onCreate reads the ID, wires the click handlers and sends the detail request.
 * Both network replies come back through broadcastHttp: the detail reply stores the entity in
 * mApplyInfo and redraws the views, and a successful out reply closes the screen.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.scjy.http.request.accesscontrol.GetOtherOutInInfoRequest;
import com.renrarix.scjy.http.request.accesscontrol.OtherOutRequest;
import com.renrarix.scjy.http.response.accesscontrol.GetOtherOutInInfoResponse;
import com.renrarix.scjy.http.response.accesscontrol.OtherOutResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.BluetoothPrintActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

public class ACVisitorDetailActivity extends BaseActivity
{
	/**
	 * Intent key whose value is read as a long application ID, not as an entity object.
	 */
	public static final String EXTRA_ENTITY = "extra_entity";

	/**
	 * Application ID from the intent; 0 when the extra is missing.
	 */
	private long mPID;
	private ApplyInfoEntity mApplyInfo;

	public ACVisitorDetailActivity()
	{
		// Starts with an empty entity so click handlers that run before the detail reply still
		// have an object to read.
		mApplyInfo = new ApplyInfoEntity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ac_visitor_detail);

		// initDatas must run first because initViews sends the detail request with mPID.
		initDatas();
		initViews();
	}

	private void initDatas()
	{
		mPID = getIntent().getLongExtra(EXTRA_ENTITY, 0);
	}

	private void initViews()
	{
		View v = null;

		v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.ib_agree);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_reason);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.div_photo);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.ib_print);
		v.setOnClickListener(mOnClickListener);

		// The reply arrives later in broadcastHttp, which fills mApplyInfo and calls refreshView;
		// until then the views show layout defaults.
		requestGetOtherOutInInfo();
	}

	private void refreshView()
	{
		View v = null;
		TextView tv = null;
		DynamicImageView iv = null;
		String imageUrl = null;

		v = findViewById(R.id.ib_agree);
		// State 3 is the state whose note is ac_apply_out, so the out button is hidden once the
		// visitor has that state.
		v.setVisibility(mApplyInfo.getApplyState() == 3 ? View.GONE : View.VISIBLE);

		TextView tvNote = (TextView) findViewById(R.id.tv_teacher_name_note);

		tv = (TextView) findViewById(R.id.tv_memo);
		tv.setVisibility(StringUtil.isEmpty(mApplyInfo.getAppleMemo()) ? View.GONE : View.VISIBLE);
		tv.setText(mApplyInfo.getAppleMemo());

		// States 0, 1 and 2 put the teacher's name into the wait, agree or refuse text; any state
		// other than 0 to 3 leaves the note as it was.
		if (mApplyInfo.getApplyState() == 1)
		{
			tvNote.setText(getString(R.string.ac_visitor_teacher_agree, mApplyInfo.getTeacherName()));
		}
		else if (mApplyInfo.getApplyState() == 2)
		{
			tvNote.setText(getString(R.string.ac_visitor_teacher_refuse, mApplyInfo.getTeacherName()));
		}
		else if (mApplyInfo.getApplyState() == 0)
		{
			tvNote.setText(getString(R.string.ac_visitor_teacher_wait, mApplyInfo.getTeacherName()));
		}
		else if (mApplyInfo.getApplyState() == 3)
		{
			tvNote.setText(R.string.ac_apply_out);
		}

		tv = (TextView) findViewById(R.id.tv_phone);
		tv.setText(mApplyInfo.getMobile());

		tv = (TextView) findViewById(R.id.tv_name);
		tv.setText(mApplyInfo.getPersonName());

		tv = (TextView) findViewById(R.id.tv_id_card);
		tv.setText(mApplyInfo.getIDCard());

		tv = (TextView) findViewById(R.id.tv_company);
		tv.setText(mApplyInfo.getWorkAdd());

		tv = (TextView) findViewById(R.id.tv_teacher_name);
		tv.setText(mApplyInfo.getTeacherName());

		tv = (TextView) findViewById(R.id.tv_teacher_reason);
		String reason;
		// Both parts present gives "reason;other", for example "A" and "B" give "A;B"; only the
		// other reason gives "B"; otherwise the plain reason is shown, even if it is empty.
		if (!StringUtil.isEmpty(mApplyInfo.getReason()) && !StringUtil.isEmpty(mApplyInfo.getOtherReason()))
		{
			reason = mApplyInfo.getReason() + ";" + mApplyInfo.getOtherReason();
		}
		else if (!StringUtil.isEmpty(mApplyInfo.getOtherReason()))
		{
			reason = mApplyInfo.getOtherReason();
		}
		else
		{
			reason = mApplyInfo.getReason();
		}
		tv.setText(reason);

		tv = (TextView) findViewById(R.id.tv_car);
		tv.setText(mApplyInfo.getCarInfo());

		iv = (DynamicImageView) findViewById(R.id.div_avatar);
		iv.setBackgroundResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_person_avatar_circle_kid
				: R.drawable.bg_person_avatar_circle);
		iv.setImageType(ImageTask.ImageType.CIRCLE);
		addBroadcastView(iv);
		// The avatar and the ID photo use the same URL call and differ only in the final flag.
		imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, mApplyInfo.getPersonImgUrl(), 33, true);
		iv.requestImage(imageUrl);

		iv = (DynamicImageView) findViewById(R.id.div_photo);
		// The ID photo is shown as a 300 by 300 thumbnail; a click on it opens the full image.
		iv.setThumbnailWidth(300);
		iv.setThumbnailHeight(300);
		iv.setBackgroundResource(R.drawable.bg_album);
		iv.setImageType(ImageTask.ImageType.ROUND);
		addBroadcastView(iv);
		imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, mApplyInfo.getIDCardUrl(), 33, false);
		iv.requestImage(imageUrl);
	}

	private void requestOtherOut()
	{
		showLoadingView();
		// Parsed as a plain BaseEntity because the reply is only checked for its code and error
		// reason.
		OtherOutRequest request = new OtherOutRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
				mApplyInfo.getApplyID());
		OtherOutResponse response = new OtherOutResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestGetOtherOutInInfo()
	{
		showLoadingView();
		GetOtherOutInInfoRequest request = new GetOtherOutInInfoRequest(ApplyInfoEntity.class,
				GlobalManager.getToken(mBaseActivity), mPID);
		GetOtherOutInInfoResponse response = new GetOtherOutInInfoResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Picks the branch by response type. Each branch dismisses the loading view on every outcome,
	 * which matches the showLoadingView call in each request method.
	 */
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetOtherOutInInfoResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				// The cast holds because the detail request was built with ApplyInfoEntity.class.
				ApplyInfoEntity entity = (ApplyInfoEntity) response.getBaseEntity();
				// Code 0 means success. Any other code shows the server's reason and keeps the
				// previous mApplyInfo and views.
				if (entity.getCode() == 0)
				{
					mApplyInfo = entity;
					refreshView();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		else if (response instanceof OtherOutResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					NormalUtil.showToast(mBaseActivity, R.string.ac_teacher_successed);
					// After a successful out request the screen closes, so the user does not see a
					// stale state.
					finish();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.ib_agree:
					requestOtherOut();
					break;
				case R.id.rl_reason:
					// Reads the text view rather than the entity, so the detail screen gets the
					// same combined reason string as shown here, trimmed.
					TextView tvReason = (TextView) findViewById(R.id.tv_teacher_reason);
					String reason = tvReason.getText().toString().trim();
					Intent intent = new Intent(mBaseActivity, ReasonDetailActivity.class);
					intent.putExtra("extra_entity", reason);
					startActivity(intent);
					break;
				case R.id.div_photo:
					// Rebuilds the URL with the same arguments as refreshView, so the enlarged
					// image matches the thumbnail.
					String imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, mApplyInfo.getIDCardUrl(), 33, false);
					intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra("extra_urls", imageUrl);
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
					break;
				case R.id.ib_print:
					// The print note joins the reason and the other reason with a space, unlike
					// the ";" used on screen, and adds the entry time, which is not displayed.
					String note = "访客姓名：" + mApplyInfo.getPersonName() + ";访客手机：" + mApplyInfo.getMobile() + ";身份证号："
							+ mApplyInfo.getIDCard() + ";来访单位：" + mApplyInfo.getWorkAdd() + ";车牌号："
							+ mApplyInfo.getCarInfo() + ";事由：" + mApplyInfo.getReason() + " "
							+ mApplyInfo.getOtherReason() + ";进校时间：" + mApplyInfo.getEnterTime() + ";访问对象："
							+ mApplyInfo.getTeacherName();
					// An empty default means no printer has been chosen. A stored address sends
					// the note as a broadcast under the action built from code 25, for whichever
					// receiver handles printing.
					String bluedAddress = ShareManager.getBlueToothPrint(mBaseActivity, "");
					if (!StringUtil.isEmpty(bluedAddress))
					{
						intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, 25));
						intent.putExtra("extra_object", note);
						mBaseActivity.sendBroadcast(intent);
					}
					else
					{
						// With no printer chosen, the dialog offers to open printer setup instead
						// of printing.
						showPromptDialog();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Confirm opens BluetoothPrintActivity to pick a printer; cancel has a null listener and only
	 * closes the dialog. The note is not printed after setup, so the user must press print again.
	 */
	private void showPromptDialog()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(mBaseActivity, BluetoothPrintActivity.class);
				startActivity(intent);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.bluetooth_empty);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.create().show();
	}
}
