/*
 * Lets the user compose a scheduled message, or view an existing one, depending on the EXTRA_TYPE
 * int in the launching intent. In create mode the user types the content and picks a date and a
 * time through managed dialogs. Recipients come back from the address book and are merged by SN
 * into mPersons, which the adapter lists under a header view. On submit, getSends joins the
 * recipients into mSendEntity, the inputs are checked in turn, and one request is started through
 * HttpManager; broadcastHttp handles its result. In preview mode the inputs are disabled and the
 * passed content, time and recipients are only displayed.
 */
package com.renrarix.scjy.ui.activity.application.timing;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.http.request.timing.SubmitTimingMessageRequest;
import com.renrarix.scjy.http.response.timing.SubmitTimingMessageResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.scjy.ui.adapter.CteateTimingAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.normal.TimeUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreateTimingActivity extends BaseActivity
{
	/**
	 * Scheduled time string shown in preview; its last three characters are cut off before
	 * display.
	 */
	public final static String EXTRA_DATE_TIME = "extra_date_time";
	//联系人信息
	public final static String EXTRA_PERSONS = "extra_persons";
	//选择的发送人信息
	public final static String EXTRA_SENDS = "extra_sends";
	//信息内容
	public final static String EXTRA_CONTENT = "extra_content";
	//0:创建，1:预览
	public final static String EXTRA_TYPE = "extra_type";
	//创建
	public static final int TYPE_CREATE = 0;
	//预览
	public static final int TYPE_PREVIEW = 1;
	//时间和日期对话框id
	private final static int DATE_DIALOG = 0;
	/**
	 * Ids passed to showDialog and dispatched in onCreateDialog.
	 */
	private final static int TIME_DIALOG = 1;
	//更改发送人的请求码
	private final static int REQUEST_SELECT_USER = 1;

	private EditText mTvContent;
	private TextView mTvDate;
	private TextView mTvTime;

	private int mType;

	private String mDateTime;
	/**
	 * Recreated whenever onCreateDialog builds a picker, only to seed it with the current date or
	 * time.
	 */
	private Calendar mCalendar = null;
	private String mContent;

	private CteateTimingAdapter mCteateTimingAdapter;
	/**
	 * Replaced in initDatas by the intent extra, so it is null when that extra is absent;
	 * responseSelectUser and getSends test for null.
	 */
	private List<PersonEntity> mPersons = new ArrayList<>();
	/**
	 * Filled by getSends only when mPersons is non-null; submit validation reads its SNs.
	 */
	private SendEntity mSendEntity = new SendEntity();
	//删除联系人的监听
	private CteateTimingAdapter.DelListener mDelListener = new CteateTimingAdapter.DelListener()
	{
		// Removes the first person with the same SN. The break is required, because continuing a
		// for-each loop after remove throws ConcurrentModificationException.
		@Override public void deleteUser(PersonEntity user)
		{
			for (PersonEntity p : mPersons)
			{
				if (p.getSN().equals(user.getSN()))
				{
					mPersons.remove(p);
					break;
				}
			}
			// Hands the shortened list back to the adapter so the row disappears.
			mCteateTimingAdapter.setPersons(mPersons);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			Intent intent;
			switch (v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
				//完成发送
				case R.id.btn_complete:
					submitTimingMessage();
					break;
				//选择日期
				case R.id.rl_date:
					showDialog(DATE_DIALOG);
					break;
				//选择时间
				case R.id.rl_time:
					showDialog(TIME_DIALOG);
					break;
				//选择用户
				case R.id.rl_choose_user:
					intent = new Intent(mBaseActivity, AddressBookActivity.class);
					intent.putExtra("extra_type", 1);
					// The chosen recipients come back in onActivityResult under
					// REQUEST_SELECT_USER.
					startActivityForResult(intent, REQUEST_SELECT_USER);
					break;
			}
		}
	};

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_timing);
		// Must run before initViews, which reads mType, mContent, mDateTime and mPersons.
		this.initDatas();
		this.initViews();
	}

	private void initDatas()
	{
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_CREATE);
		mContent = getIntent().getStringExtra(EXTRA_CONTENT);
		mDateTime = getIntent().getStringExtra(EXTRA_DATE_TIME);
		mPersons = (List<PersonEntity>) getIntent().getSerializableExtra(EXTRA_PERSONS);
	}

	private void initViews()
	{
		View v;
		v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_complete);
		// INVISIBLE rather than GONE keeps the button's space in the title bar in preview mode.
		v.setVisibility(mType == TYPE_CREATE ? View.VISIBLE : View.INVISIBLE);
		v.setOnClickListener(mOnClickListener);

		// Inflated without a parent and added as the list header, so the content, date and time
		// fields scroll together with the recipient rows.
		View userHeadView = mLayoutInflater.inflate(R.layout.item_timing_head, null);

		mTvContent = (EditText)userHeadView.findViewById(R.id.et_content);
		mTvContent.setEnabled(mType == TYPE_CREATE);
		if (mType == TYPE_PREVIEW)
		{
			mTvContent.setText(mContent);
		}

		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(mType == TYPE_CREATE ? R.string.create_timing_new_title : R.string.create_timing_title);

		TextView tvDateTime = (TextView)userHeadView.findViewById(R.id.tv_date_time);
		if (!StringUtil.isEmpty(mDateTime))
		{
			// Assumes the string has at least three characters; a shorter one makes substring
			// throw.
			tvDateTime.setText(mDateTime.substring(0, mDateTime.length() - 3));
		}

		v = userHeadView.findViewById(R.id.rl_date_time);
		// The read-only date/time and user rows appear only in preview, while the date, time and
		// choose-user pickers below appear only in create mode.
		v.setVisibility(mType == TYPE_CREATE ? View.GONE : View.VISIBLE);

		v = userHeadView.findViewById(R.id.rl_user);
		v.setVisibility(mType == TYPE_CREATE ? View.GONE : View.VISIBLE);

		v = userHeadView.findViewById(R.id.rl_time);
		v.setOnClickListener(mOnClickListener);
		v.setVisibility(mType == TYPE_CREATE ? View.VISIBLE : View.GONE);
		v = userHeadView.findViewById(R.id.rl_date);
		v.setOnClickListener(mOnClickListener);
		v.setVisibility(mType == TYPE_CREATE ? View.VISIBLE : View.GONE);

		v = userHeadView.findViewById(R.id.rl_choose_user);
		v.setOnClickListener(mOnClickListener);
		v.setVisibility(mType == TYPE_CREATE ? View.VISIBLE : View.GONE);

		mCteateTimingAdapter = new CteateTimingAdapter(mBaseActivity, mType);
		mCteateTimingAdapter.setDelListener(mDelListener);

		ListView lv = (ListView)findViewById(R.id.lv);
		// The header is added before setAdapter, which older Android versions require.
		lv.addHeaderView(userHeadView);
		// In create mode the adapter starts empty and is filled through responseSelectUser.
		if (mType == TYPE_PREVIEW)
		{
			mCteateTimingAdapter.setPersons(mPersons);
		}
		lv.setAdapter(mCteateTimingAdapter);

		mTvDate = (TextView)userHeadView.findViewById(R.id.tv_date);
		// The date defaults to today. The time label is set only by the time dialog, so a submit
		// without picking a time hits the time check.
		mTvDate.setText(TimeUtil.getDateOfToday());

		mTvTime = (TextView)userHeadView.findViewById(R.id.tv_time);
	}

	/**
	 * 接收更改发送人列表
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// data is dereferenced, so a RESULT_OK reply must carry the EXTRA_SENDS extra.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_USER)
		{
			SendEntity sends = new SendEntity();
			sends = (SendEntity)data.getSerializableExtra(EXTRA_SENDS);
			responseSelectUser(sends);
		}
	}
	private void responseSelectUser(SendEntity sends)
	{
		List<PersonEntity> addpersons = new ArrayList<>();
		List<PersonEntity> delpersons = new ArrayList<>();
		addpersons = NormalUtil.getPersonBySends(sends.getSNs(), sends.getNames());
		// Merges by SN without duplicates. If mPersons holds SNs 01 and 02 and the selection holds
		// 02 and 03, then 02 goes to delpersons, only 03 is appended, and the result is 01, 02,
		// 03.
		if (mPersons == null)
		{
			mPersons = addpersons;
		}
		else
		{
			//初始化删除的列表
			for (PersonEntity a : addpersons)
			{
				for (PersonEntity m : mPersons)
				{
					if (a.getSN().equals(m.getSN()))
					{
						delpersons.add(a);
						break;
					}
				}
			}
			//添加
			addpersons.removeAll(delpersons);
			for (PersonEntity add : addpersons)
			{
				mPersons.add(add);
			}
		}
		mCteateTimingAdapter.setPersons(mPersons);
	}

	/**
	 * 获取联系人的Sns和Names
	 */
	private void getSends()
	{
		// Three people with SNs 01, 02 and 04 give "01,02,04", and their names are joined the same
		// way. An empty list stores empty strings, which fails the recipient check. If mPersons is
		// null, mSendEntity keeps its previous values.
		String sns = "";
		String names = "";
		if (mPersons != null)
		{
			//"01,02,04"
			for (PersonEntity p : mPersons)
			{
				sns += p.getSN() + ",";
				names += p.getRealName() + ",";
			}
			// The names are trimmed under the same test because each person adds exactly one comma
			// to both strings.
			if (!sns.isEmpty())
			{
				sns = sns.substring(0, sns.length() - 1);
				names = names.substring(0, names.length() - 1);
			}
			mSendEntity.setSNs(sns);
			mSendEntity.setNames(names);
		}
	}

	/**
	 * 创建定时信息
	 */
	private void submitTimingMessage()
	{
		getSends();
		String time = mTvTime.getText().toString();
		String date = mTvDate.getText().toString();
		// Date and time are joined directly; onTimeSet writes a leading space, so a picked time
		// gives a space-separated date and time.
		String times = date + time;
		// Content, time, date and recipients are checked in that order, and only the first failure
		// shows a toast. Whitespace-only content counts as empty.
		if (StringUtil.isEmpty(mTvContent.getText().toString().trim()))
		{
			NormalUtil.showToast(mBaseActivity, R.string.create_timing_content_err);
		}
		else if (StringUtil.isEmpty(time))
		{
			NormalUtil.showToast(mBaseActivity, R.string.create_timing_time_err);
		}
		else if (StringUtil.isEmpty(date))
		{
			NormalUtil.showToast(mBaseActivity, R.string.create_timing_date_err);
		}
		else if (StringUtil.isEmpty(mSendEntity.getSNs()))
		{
			NormalUtil.showToast(mBaseActivity, R.string.create_timing_person_err);
		}
		else
		{
			this.showLoadingView();
			// The content is trimmed again here, so the server never receives leading or trailing
			// blanks.
			SubmitTimingMessageRequest request = new SubmitTimingMessageRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
					mSendEntity, mTvContent.getText().toString().trim(), times);
			SubmitTimingMessageResponse response = new SubmitTimingMessageResponse();

			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	/**
	 * Only the submit response is handled. Code 0 shows success and closes the screen, another
	 * code shows the server's reason, and a task error shows its message. The loading view is
	 * dismissed in every one of these cases.
	 */
	@Override protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof SubmitTimingMessageResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					NormalUtil.showToast(mBaseActivity, R.string.create_timing_success);
					finish();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			this.dismissLoadingView();
		}
	}

	//弹出日期和时间对话框
	@Override protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case DATE_DIALOG:
				// Managed dialogs are created once per id and then reused, so the initial picker
				// values reflect the moment the dialog was first opened.
				mCalendar = Calendar.getInstance();
				dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
				{
					@Override public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth)
					{
						// The picker's month is zero-based, hence +1, and month and day are not
						// zero-padded: month index 2 and day 5 give "year-3-5".
						mTvDate.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
					}
				}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
				break;
			case TIME_DIALOG:
				mCalendar = Calendar.getInstance();
				dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
				{
					@Override public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						// Only the minute is padded: minute 5 becomes "05", hour 9 becomes "
						// 9:05". The false flag shows a 12-hour picker, but hourOfDay is still
						// 0–23.
						String min = Integer.toString(minute);
						if (min.length() == 1)
						{
							min = "0" + min;
						}
						mTvTime.setText(" " + hourOfDay + ":" + min);
					}
				}, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false);
				break;
		}

		return dialog;
	}
}
