/*
 * Second activation step: lists the people returned for the phone number and lets the user pick
 * one. The list arrives as a Serializable PersonListEntity extra and is shown through
 * StudentInfoAdapter, with a header and a footer that holds the navigation buttons. The chosen
 * entry decides the path. An entry that already has a user name triggers a server request keyed by
 * its org code and user ID, and that request's success dialog broadcasts a return to login. An
 * entry without a user name is handed to ActivateUser_3 together with the phone number.
 */
package com.renrarix.scjy.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.PersonListEntity;
import com.renrarix.scjy.http.request.GetMobilePasswordRequest;
import com.renrarix.scjy.http.response.GetMobilePasswordResponse;
import com.renrarix.scjy.ui.adapter.StudentInfoAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 激活用户第2步：通过输入手机号获取到学生将信息列表，用户选择是本人的孩子的学生
 */
public class ActivateUser_2 extends BaseActivity
{
	/**
	 * Keys that ActivateUser_1 uses to pass the phone number and the person list.
	 */
	public static final String EXTRA_MOBILE = "extra_mobile";
	public static final String EXTRA_STUDENTS = "extra_students";
	
	/**
	 * 手机号
	 */
	private String mPhone;
	
	/**
	 * The person list read from the intent. Its entries are given to the adapter for display and
	 * are scanned by getCheckPerson for a checked one.
	 */
	private PersonListEntity mEntity;
	private StudentInfoAdapter mStudentInfoAdapter;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.btn_back://返回
				showPromptDialog();
				break;
			case R.id.btn_next://下一步
				next();
				break;
			// Closes this step, which shows the screen beneath it in the back stack.
			case R.id.btn_comeback://返回上一步
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate_3);
		initDatas();
		initViews();
	}
	
	/**
	 * Must run before initViews, which dereferences mEntity when filling the adapter.
	 */
	private void initDatas()
	{
		mPhone = getIntent().getStringExtra(EXTRA_MOBILE);
		mEntity = (PersonListEntity) getIntent().getSerializableExtra(EXTRA_STUDENTS);
	}
	
	private void initViews()
	{
		//头部
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		
		//列表
		ListView lvStudent = (ListView) findViewById(R.id.lv_student);
		View head = mLayoutInflater.inflate(R.layout.item_activate_head, null);
		lvStudent.addHeaderView(head);
		View foot = mLayoutInflater.inflate(R.layout.item_activate_foot, null);
		lvStudent.addFooterView(foot);
		// The next and comeback buttons live in the list footer, so they are looked up on the
		// inflated footer view, not on the activity layout.
		v = foot.findViewById(R.id.btn_comeback);
		v.setOnClickListener(mOnClickListener);
		v = foot.findViewById(R.id.btn_next);
		v.setOnClickListener(mOnClickListener);
		
		mStudentInfoAdapter = new StudentInfoAdapter(mBaseActivity);
		lvStudent.setAdapter(mStudentInfoAdapter);
		
		mStudentInfoAdapter.setStudentInfo(mEntity.getPersons());
	}
	
	/**
	 * 获得选中的学生信息
	 */
	private PersonEntity getCheckPerson()
	{
		// Returns the first checked entry, or null when none is checked. Any later checked entries
		// are ignored.
		for(PersonEntity entity : mEntity.getPersons())
		{
			if(entity.isChecked())
			{
				return entity;
			}
		}
		
		return null;
	}
	
	private void next()
	{
		PersonEntity entity = getCheckPerson();
		if(entity==null)
		{
			NormalUtil.showToast(mBaseActivity, R.string.addressbook_checked_none);
		}
		else if(!StringUtil.isEmpty(entity.getUserName()))
		{
			requestGetMobilePassword(entity.getOrgCode(),entity.getUserID());
		}
		else
		{
			Intent intent = new Intent(mBaseActivity, ActivateUser_3.class);
			intent.putExtra(ActivateUser_3.EXTRA_MOBILE, mPhone);
			intent.putExtra(ActivateUser_3.EXTRA_STUDENT, entity);
			startActivity(intent);
		}
	}
	
	private void requestGetMobilePassword(String orgCode, String userID)
	{
		GetMobilePasswordRequest request = new GetMobilePasswordRequest(BaseEntity.class, orgCode, userID,mPhone);
		GetMobilePasswordResponse response = new GetMobilePasswordResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * Handles only GetMobilePasswordResponse. Code 0 opens the dialog whose confirm returns to
	 * login, and other codes show activate_info_error.
	 */
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof GetMobilePasswordResponse)
		{
			if(response.getTaskError()==AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if(entity.getCode()==0)
				{
					showExitDialog();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, R.string.activate_info_error);
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			// Runs on every outcome of this request, success or failure.
			dismissLoadingView();
		}
		
	}
	
	private void showExitDialog()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				backToLogin();
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.activate_info_successed);
		builder.setPositiveButton(R.string.confirm, listener);
		AlertDialog dialog = builder.create();
		dialog.show();		
	}
	
	/**
	 * Unlike step one, confirming here broadcasts the return-to-login action instead of only
	 * finishing this screen.
	 */
	private void showPromptDialog()
	{
		DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				backToLogin();
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.activate_exit);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm, dl);
		builder.create().show();	
	}
	
	/**
	 * Sends no extras, unlike ActivateUser_3, which adds the school code.
	 */
	private void backToLogin()
	{
		// 4：返回登录界面的广播类型
		Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, 4));
		sendBroadcast(intent);
	}

	/**
	 * Same exit hook as the other steps: the school code is ignored and the screen closes.
	 */
	@Override
	protected void broadcastActivateExit(String schoolCode)
	{
		finish();
	}
	
}
