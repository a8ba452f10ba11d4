/*
 * Final activation step: the user sets a user name and password for the person chosen in
 * ActivateUser_2, and the data goes to the server in an ActivateRequest. Input is checked in a
 * fixed order, and the first failing rule shows its toast, so each tap produces at most one
 * message. On success, the confirm button broadcasts the return-to-login action carrying the
 * person's org code. Abandoning the flow sends the same broadcast with an empty code.
 */
package com.renrarix.scjy.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.http.request.ActivateRequest;
import com.renrarix.scjy.http.response.ActivateResponse;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 激活用户第3步：设置用户名以及密码
 */
public class ActivateUser_3 extends BaseActivity
{
	/**
	 * These keys must match what ActivateUser_2 puts in the intent.
	 */
	public static final String EXTRA_MOBILE = "extra_mobile";
	public static final String EXTRA_STUDENT = "extra_student";
	
	private String mPhone;
	/**
	 * Set from the intent in initDatas. Its org code and SN identify the record being activated,
	 * and its org code is broadcast on success.
	 */
	private PersonEntity mPerson;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.btn_back://返回
				EditText editText = (EditText) findViewById(R.id.et_name);
				editText.requestFocus();
				NormalUtil.hideSoftInput(mBaseActivity, editText);
				showPromptDialog();
				break;
			case R.id.btn_complete://完成
				activate();
				break;
			// Closes this step only, returning to the screen beneath it.
			case R.id.btn_comeback://返回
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
		setContentView(R.layout.activity_activate_4);
		initDatas();
		initViews();
	}
	
	private void initDatas()
	{
		mPhone = getIntent().getStringExtra(EXTRA_MOBILE);
		mPerson = (PersonEntity) getIntent().getSerializableExtra(EXTRA_STUDENT);
	}
	
	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.btn_comeback);
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.btn_complete);
		v.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * Checks run in this order: name present, name passes hasNumOrLetter, password at least 8
	 * trimmed characters, password passes hasNumAndLetter, confirmation matches. Any failure shows
	 * one toast and sends nothing.
	 */
	private void activate()
	{
		//用户名
		EditText et = (EditText) findViewById(R.id.et_name);
		String userName = et.getText().toString().trim();
		if(StringUtil.isEmpty(userName))
		{//用户为空
			NormalUtil.showToast(mBaseActivity, R.string.activate_name_hint);
		}
		else if(!StringUtil.hasNumOrLetter(userName))//判断是否有中文
		{
			NormalUtil.showToast(mBaseActivity, R.string.activate_username_ischinese);
		}
		else 
		{
			EditText et1 = (EditText) findViewById(R.id.et_password);
			String password = et1.getText().toString().trim();
			// Length is counted after trimming. For example, "abc1234 " counts as 7 characters and
			// is rejected.
			if(StringUtil.isEmpty(password)||password.length()<8)
			{
				NormalUtil.showToast(mBaseActivity, R.string.activate_password_hint);
			}
			else if(!StringUtil.hasNumAndLetter(password))
			{
				NormalUtil.showToast(mBaseActivity, R.string.activate_password_err);
			}
			else
			{
				EditText et2 = (EditText) findViewById(R.id.et_password_again);
				String passwordAgain = et2.getText().toString().trim();
				// Both sides are lowercased, so "Abc12345" and "abc12345" count as matching. The
				// trimmed password as typed is what gets sent.
				if(!passwordAgain.toLowerCase().equals(password.toLowerCase()))
				{
					NormalUtil.showToast(mBaseActivity, R.string.activate_passcode_error);
				}
				else
				{
					showLoadingView();
					
					// The server gets the person's org code and SN, the chosen name and password,
					// and the phone number carried over from step one.
					ActivateRequest request = new ActivateRequest(BaseEntity.class, mPerson.getOrgCode(),
							mPerson.getSN(), userName, password, mPhone);
					ActivateResponse response = new ActivateResponse();
					HttpManager.startRequest(mBaseActivity, request, response);
				}
			}
		}
	}
	
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Code 0 opens the success dialog, and any other code toasts the server's error reason.
		// The loading view is dismissed in every case.
		if(response instanceof ActivateResponse)
		{
			if(response.getTaskError()==AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if(entity.getCode()==0)
				{
					showSuccessDialog();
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
	
	private void showSuccessDialog()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The person's org code travels in the back-to-login broadcast as the school code.
				backToLogin(mPerson.getOrgCode());
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.activate_successed);
		builder.setPositiveButton(R.string.confirm, listener);
		AlertDialog dialog = builder.create();
		dialog.show();		
	}
	
	private void showPromptDialog()
	{
		DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				backToLogin("");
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
	 * 返回登录界面
	 * @param schoolCode 激活成功的学校代码，放弃激活时为空
	 */
	private void backToLogin(String schoolCode){
		// 4：返回登录界面的广播类型
		Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, 4));
		// The key extra_object carries the school code to the receiver of the back-to-login
		// broadcast.
		intent.putExtra("extra_object", schoolCode);
		sendBroadcast(intent);
	}
	
	/**
	 * Closes the screen; schoolCode is not used here.
	 */
	@Override
	protected void broadcastActivateExit(String schoolCode)
	{
		finish();
	}
	
}
