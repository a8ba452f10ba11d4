/*
 * Shows the user's attendance records one month at a time. onCreate requests the list of months.
 * broadcastHttp receives both kinds of HTTP response: the month list fills the month picker and
 * triggers a record request for the first month, and the record list fills the main ListView.
 * Tapping the title opens a dialog that lists the months, and picking one requests that month's
 * records and shows the month in the title. mAttends and mAttendMonthAdapter hold the same month
 * list, so a position in the picker indexes mAttends directly.
 */
package com.renrarix.scjy.ui.activity.application.register;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.register.AttendRecordEntity;
import com.renrarix.scjy.data.entity.register.AttendRecordListEntity;
import com.renrarix.scjy.http.request.register.GetAttendRecordMonthRequest;
import com.renrarix.scjy.http.request.register.GetLocationAttendenceRecordRequest;
import com.renrarix.scjy.http.response.register.GetAttendRecordMonthResponse;
import com.renrarix.scjy.http.response.register.GetLocationAttendenceRecordResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.AttendHistoryAdapter;
import com.renrarix.scjy.ui.adapter.AttendMonthAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ClockHistoryActivity extends BaseActivity
{

	private ListView mListView;
	private AttendHistoryAdapter mAdapter;
	
	/**
	 * Feeds the month picker dialog. It is created once in initViews and reused each time the
	 * dialog opens.
	 */
	private AttendMonthAdapter mAttendMonthAdapter;
	/**
	 * The dialog shown last, kept so the month listener can dismiss it.
	 */
	private AlertDialog dialog;
	
	/**
	 * Starts empty and is replaced only when the server returns at least one month, so an empty
	 * reply keeps the old list.
	 */
	private List<AttendRecordEntity> mAttends = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_history);
		
		initViews();
		// Only the month list is requested here; record loading waits until a month is known in
		// broadcastHttp.
		getAttendMonth();
	}
	
	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.tv_title);
		v.setOnClickListener(mOnClickListener);
		
		mListView = (ListView) findViewById(R.id.lv);
		mAdapter = new AttendHistoryAdapter(mBaseActivity);
		mListView.setAdapter(mAdapter);
		
		mAttendMonthAdapter = new AttendMonthAdapter(mBaseActivity);
	}
	
	private void refreshView(String month){
		TextView tv = (TextView)findViewById(R.id.tv_title);
		tv.setText(month);
	}
	
	private void getAttendMonth(){
		// The loading view stays up until broadcastHttp handles the month response, whether it
		// succeeds or fails.
		showLoadingView();
		GetAttendRecordMonthRequest request = new GetAttendRecordMonthRequest(AttendRecordListEntity.class, GlobalManager.getToken(mBaseActivity));
		GetAttendRecordMonthResponse response = new GetAttendRecordMonthResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * date is a month string from the month list. No loading view is shown here, but the response
	 * handler still calls dismissLoadingView.
	 */
	private void getLocationAttendence(String date){
		GetLocationAttendenceRecordRequest request = new GetLocationAttendenceRecordRequest(AttendRecordListEntity.class, GlobalManager.getToken(mBaseActivity),date);
		GetLocationAttendenceRecordResponse response = new GetLocationAttendenceRecordResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	private void showListDialog()
	{
		dialog = new AlertDialog.Builder(mBaseActivity).create();
		// The dialog gets a placeholder view before show(); after show() the window content is
		// replaced with item_listview_dialog, and its views are found through the window.
		dialog.setView(new ListView(mBaseActivity));
		dialog.show();
		
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		
		window.setContentView(R.layout.item_listview_dialog);
		ListView lv = (ListView) window.findViewById(R.id.lv);
		lv.setAdapter(mAttendMonthAdapter);
		
		TextView tv = (TextView)window.findViewById(R.id.tv_title);
		tv.setText(getString(R.string.register_select_month));
		
		// The listener is set again each time the dialog opens; a later call replaces the earlier
		// one.
		mAttendMonthAdapter.setOnPopReportTypeListener(mOnPopReportTypeListener);
	}
	
	private AttendMonthAdapter.OnPopReportTypeListener mOnPopReportTypeListener = new AttendMonthAdapter.OnPopReportTypeListener()
	{
		@Override
		public void OnPopReportType(int position)
		{
			dialog.dismiss();
			// position indexes mAttends. This works because the picker adapter was given the same
			// list that was stored in mAttends.
			getLocationAttendence(mAttends.get(position).getMonth());
			
			refreshView(mAttends.get(position).getMonth());
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_title:
				// The title stays empty until a month has loaded, so an empty title means there is
				// nothing to pick from.
				TextView tv = (TextView)findViewById(R.id.tv_title);
				//考勤记录为空不显示该popupwindow时
				if (!StringUtil.isEmpty(tv.getText().toString().trim())) {
					showListDialog();
				}
			default:
				break;
			}
		}
	};
	
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetAttendRecordMonthResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				AttendRecordListEntity entity = (AttendRecordListEntity)response.getBaseEntity();
				if (entity.getCode() == 0) {
					// The picker gets the list even when it is empty, which clears any earlier
					// months.
					mAttendMonthAdapter.setAttends(entity.getAttendRecordEntity());
					if (entity.getAttendRecordEntity().size()>0) {
						mAttends = entity.getAttendRecordEntity();
						// The newest request's first month is marked as checked and loaded by
						// default. For example, for the months [A, B], A is checked, A's records
						// are requested, and the title shows A.
						mAttends.get(0).setCheck(true);
						getLocationAttendence(mAttends.get(0).getMonth());
						refreshView(mAttends.get(0).getMonth());
					}
				}
				else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		else if (response instanceof GetLocationAttendenceRecordResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				AttendRecordListEntity entity = (AttendRecordListEntity)response.getBaseEntity();
				if (entity.getCode() == 0) {
					
					// This replaces the rows shown for the previously selected month.
					mAdapter.setAttends(entity.getAttendRecordEntity());
				}
				else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			// Called for the record response too, although only the month request shows a loading
			// view.
			dismissLoadingView();
			
		}
	}
}
