/*
 * Drives the first account-activation screen, where the user enters a phone number, asks for a
 * verification code and then submits it. The phone number is stored in mPhone only when a code is
 * requested, and the code check and user lookup reuse that stored value. Every network call goes
 * through HttpManager.startRequest, and the replies are handled in broadcastHttp. A successful
 * code check chains straight into a lookup of the people tied to that phone, and the loading view
 * stays up across both requests. A non-empty lookup result moves on to ActivateUser_2, and leaving
 * the screen always asks for confirmation first.
 */
package com.renrarix.scjy.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonListEntity;
import com.renrarix.scjy.data.entity.VerificationCodeEntity;
import com.renrarix.scjy.http.request.CheckCodeRequest;
import com.renrarix.scjy.http.request.GetUserByMobileRequest;
import com.renrarix.scjy.http.request.ReacquireCheckCodeRequest;
import com.renrarix.scjy.http.response.CheckCodeResponse;
import com.renrarix.scjy.http.response.GetUserByMobileResponse;
import com.renrarix.scjy.http.response.ReacquireCheckCodeResponse;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 激活用户第1步：输入手机号，验证码
 */
public class ActivateUser_1 extends BaseActivity
{
	/**
	 * 手机
	 */
	private String mPhone;
	
	/**
	 * 验证码
	 */
	private String mCode;
	
	/**
	 * One shared listener for all three buttons, told apart by view id; initViews attaches it.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.btn_back:
				back();
				break;
			case R.id.btn_next://下一步
				checkCode();
				break;
			case R.id.btn_code://获取验证码
				// The keyboard is hidden before the request starts, so the loading view and result
				// dialogs are not covered.
				EditText editText = (EditText) findViewById(R.id.edt_phone);
				NormalUtil.hideSoftInput(mBaseActivity, editText);
				doExistMobile();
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
		setContentView(R.layout.activity_activate_1);
		initViews();
	}
	
	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.btn_next);
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.btn_code);
		v.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 去验证码
	 */
	private void checkCode()
	{
		EditText et = (EditText) findViewById(R.id.edt_code);
		mCode = et.getText().toString().trim();
		
		// Empty input and codes shorter than 4 characters (for example "12") are rejected locally
		// with a toast, and no request is sent.
		if(StringUtil.isEmpty(mCode))
		{
			NormalUtil.showToast(mBaseActivity, R.string.activate_code_hint);
		}
		else if(mCode.length()<4)
		{
			NormalUtil.showToast(mBaseActivity, R.string.activate_code_num_error);
		}
		else
		{
			showLoadingView();
			
			// The phone sent here is mPhone as last stored by doExistMobile, not the current phone
			// field text; it is null if no code was requested yet.
			CheckCodeRequest request = new CheckCodeRequest(BaseEntity.class, mPhone, mCode);
			CheckCodeResponse response = new CheckCodeResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}
	
	
	/**
	 * 请求获取验证码
	 */
	private void doExistMobile()
	{
		EditText etPhone = (EditText) findViewById(R.id.edt_phone);
		 // The trimmed number is kept in mPhone whatever the validation outcome, so later steps
		 // use the value from the latest code request.
		 mPhone = etPhone.getText().toString().trim();
		if(StringUtil.isEmpty(mPhone))
		{
			NormalUtil.showToast(mBaseActivity, R.string.phone_hint);
		}
		else if(!StringUtil.isMobilPhoneNumber(this, mPhone))
		{
			NormalUtil.showToast(mBaseActivity, R.string.phone_error);
		}
		else
		{
			showLoadingView();
			
			// The reply is an instance of ReacquireCheckCodeResponse, and the first branch of
			// broadcastHttp handles it.
			ReacquireCheckCodeRequest request = new ReacquireCheckCodeRequest(VerificationCodeEntity.class, mPhone);
			ReacquireCheckCodeResponse response = new ReacquireCheckCodeResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}
	
	/**
	 * Called only after a successful code check, while the loading view is still showing; the list
	 * of matching people comes back as a PersonListEntity.
	 */
	private void getUserByMobile()
	{
		GetUserByMobileRequest request = new GetUserByMobileRequest(PersonListEntity.class, mPhone);
		GetUserByMobileResponse response = new GetUserByMobileResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * Each response is dispatched by its concrete type, one branch per request this screen sends;
	 * a transport error (TaskError other than NONE) shows the task's error message as a toast.
	 */
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof ReacquireCheckCodeResponse)
		{
			if(response.getTaskError()==AsyncTask.TaskError.NONE)
			{
				VerificationCodeEntity entity = (VerificationCodeEntity) response.getBaseEntity();
				// A code of 0 from the server means the code was sent; any other value shows the
				// server's error reason in a dialog.
				if(entity.getCode()==0)
				{
					showSuccessDialog();
				}
				else
				{
					showErrorDialog(entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			dismissLoadingView();
		}
		else if(response instanceof CheckCodeResponse)
		{
			if(response.getTaskError()==AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if(entity.getCode()==0)
				{
					getUserByMobile();
					// Returning here skips dismissLoadingView, so the loading view stays up until
					// the GetUserByMobileResponse branch closes it.
					return;
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, R.string.activate_code_dug);
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			dismissLoadingView();
		}
		else if(response instanceof GetUserByMobileResponse)
		{
			if(response.getTaskError()==AsyncTask.TaskError.NONE)
			{
				PersonListEntity entity = (PersonListEntity) response.getBaseEntity();
				if(entity.getCode()==0)
				{
					// A successful lookup that finds no people shows an alert and stays on this
					// screen.
					if(entity.getPersons().isEmpty())
					{
						showExitDialog();
					}
					else
					{
						// The phone and the whole lookup result are passed to ActivateUser_2 as
						// extras.
						Intent intent = new Intent(mBaseActivity, ActivateUser_2.class);
						intent.putExtra(ActivateUser_2.EXTRA_MOBILE, mPhone);
						intent.putExtra(ActivateUser_2.EXTRA_STUDENTS, entity);
						startActivity(intent);
					}
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			dismissLoadingView();
		}
	}
	
	/**
	 * The only button just closes the dialog; the activity is not finished here.
	 */
	private void showExitDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.activate_info_error);
		builder.setPositiveButton(R.string.confirm, null);
		AlertDialog dialog = builder.create();
		dialog.show();		
	}
	
	private void showSuccessDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.activate_code_successed);
		builder.setPositiveButton(R.string.confirm, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void showErrorDialog(String error)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(error);
		builder.setPositiveButton(R.string.confirm, null);
		AlertDialog dialog = builder.create();
		dialog.show();	
	}
	
	/**
	 * Confirm finishes the activity and Cancel only dismisses the dialog, so leaving always needs
	 * two taps.
	 */
	private void showPromptDialog()
	{
		DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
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
	 * Overridden so the system back key goes through the same confirm-to-exit path as the
	 * on-screen back button.
	 */
	@Override
	public void onBackPressed()
	{
		back();
	}
	private void back()
	{
		EditText editText = (EditText) findViewById(R.id.edt_phone);
		NormalUtil.hideSoftInput(mBaseActivity, editText);
		showPromptDialog();
	}

	/**
	 * Finishes this screen when the activation-exit broadcast arrives; the school code is not used
	 * here.
	 */
	@Override
	protected void broadcastActivateExit(String schoolCode)
	{
		finish();
	}
	
}
