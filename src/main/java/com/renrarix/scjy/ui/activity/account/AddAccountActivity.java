/*
 * Lets the user add another account by entering a school code, user name and passcode, then runs
 * two chained calls: the school server info lookup first and the login second. addAccount
 * validates the fields and starts the lookup, storing the credentials on the response object.
 * broadcastHttp receives that response, starts the login from those stored values, and closes the
 * screen once login returns code 0. A loading view stays up from the first request until either
 * call fails or login completes. School codes can also be picked from SchoolCodeActivity.
 */
package com.renrarix.scjy.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.ServerInfoEntity;
import com.renrarix.scjy.http.request.GetSchoolServerInfoRequest;
import com.renrarix.scjy.http.request.LoginRequest;
import com.renrarix.scjy.http.response.GetSchoolServerInfoResponse;
import com.renrarix.scjy.http.response.LoginResponse;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 添加账号：学校代码、用户名、密码登录后加入已保存的账号
 */
public class AddAccountActivity extends BaseActivity
{
	/**
	 * Request code for SchoolCodeActivity, checked in onActivityResult so that only its result is
	 * accepted.
	 */
	private static final int REQUEST_SCHOOL_CODE = 1;

	/**
	 * One listener serves all three buttons and dispatches by view id; any other id falls through
	 * and is ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
				{
					finish();
					break;
				}

				case R.id.btn_school_code_search:
				{
					Intent intent = new Intent(mBaseActivity,
							SchoolCodeActivity.class);
					startActivityForResult(intent, REQUEST_SCHOOL_CODE);
					break;
				}

				case R.id.ib_login:
				{
					addAccount();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_account);

		initViews();
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_school_code_search);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.ib_login);
		v.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both the OK result and the request code must match. The chosen code then fills the
		// school field and focus moves to the user name for the next entry.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SCHOOL_CODE)
		{
			String code = data.getStringExtra(LoginActivity.EXTRA_SCHOOL_CODE);

			EditText schoolCodeEdit = (EditText)findViewById(R.id.et_school_code);
			schoolCodeEdit.setText(code);

			EditText usernameEdit = (EditText)findViewById(R.id.et_username);
			usernameEdit.requestFocus();
		}
	}

	/**
	 * Reads and trims the three fields, then checks them in order and shows only the first
	 * problem. For example, a four-character school code gets the format error before the user
	 * name is checked.
	 */
	private void addAccount()
	{
		EditText schoolCodeEdit = (EditText)findViewById(R.id.et_school_code);
		String schoolCode = schoolCodeEdit.getText().toString().trim();
		EditText usernameEdit = (EditText)findViewById(R.id.et_username);
		String username = usernameEdit.getText().toString().trim();
		EditText passcodeEdit = (EditText)findViewById(R.id.et_passcode);
		String passcode = passcodeEdit.getText().toString().trim();
		if (StringUtil.isEmpty(schoolCode))
		{
			NormalUtil.showToast(mBaseActivity, R.string.login_school_code_empty);
		}
		else if (schoolCode.length() < 5)
		{
			NormalUtil.showToast(mBaseActivity, R.string.login_school_code_error);
		}
		else if (StringUtil.isEmpty(username))
		{
			NormalUtil.showToast(mBaseActivity, R.string.login_username_empty);
		}
		else if (StringUtil.isEmpty(passcode) || passcode.length() < 6)
		{
			NormalUtil.showToast(mBaseActivity, R.string.login_passcode_empty);
		}
		else
		{
			// 根据学校代码获取机构信息，再登录
			showLoadingView();

			// The credentials travel on the response object, typed TYPY_SWITCH_LOGIN, because
			// broadcastHttp needs them to start the login once the server info arrives.
			GetSchoolServerInfoRequest request = new GetSchoolServerInfoRequest(
					ServerInfoEntity.class, schoolCode);
			GetSchoolServerInfoResponse response = new GetSchoolServerInfoResponse();
			response.setType(GetSchoolServerInfoResponse.TYPY_SWITCH_LOGIN);
			response.setSchoolCode(schoolCode);
			response.setUserName(username);
			response.setPasscode(passcode);
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetSchoolServerInfoResponse)
		{
			GetSchoolServerInfoResponse infoResponse = (GetSchoolServerInfoResponse)response;
			// Only lookups started as TYPY_SWITCH_LOGIN are handled here; any other type is
			// ignored and leaves the loading view showing.
			if (infoResponse.getType() == GetSchoolServerInfoResponse.TYPY_SWITCH_LOGIN)
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					BaseEntity entity = response.getBaseEntity();
					// On code 0 the loading view stays up because the login call follows; each
					// failure path below dismisses it.
					if (entity.getCode() == 0)
					{
						LoginRequest request = new LoginRequest(
								PersonEntity.class,
								infoResponse.getSchoolCode(),
								infoResponse.getUserName(),
								infoResponse.getPasscode());
						LoginResponse loginResponse = new LoginResponse(
								infoResponse.getSchoolCode(),
								infoResponse.getUserName(),
								infoResponse.getPasscode());
						HttpManager.startRequest(mBaseActivity, request,
								loginResponse);
					}
					else
					{
						NormalUtil.showToast(mBaseActivity,
								entity.getErrReason());

						dismissLoadingView();
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity,
							response.getTaskErrorMessage());

					dismissLoadingView();
				}
			}
		}
		else if (response instanceof LoginResponse)
		{
			// LoginResponse已把账号存入HHAccountSet；账号切换界面据此切换到新账号
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PersonEntity entity = (PersonEntity)response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// A successful login ends the activity, and the loading view is still
					// dismissed below for every outcome.
					finish();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
	}
}
