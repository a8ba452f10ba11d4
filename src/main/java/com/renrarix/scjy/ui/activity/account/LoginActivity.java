/*
 * Collects a school code, user name and passcode and logs in through two chained requests: a
 * GetSchoolServerInfoRequest for the school code, then, if it succeeds, a LoginRequest built from
 * credentials carried on the first response object. Password recovery reuses the same lookup with
 * a different type tag and then opens FindPasswordActivity with the school code. broadcastHttp
 * routes each response by its class and type tag. The loading view shown before the first request
 * stays up across the chain and is dismissed only on the final result or an error. Fields are
 * prefilled from ShareManager, and each field's clear button follows its text and focus.
 */
package com.renrarix.scjy.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.constants.Constants;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.ServerInfoEntity;
import com.renrarix.scjy.http.request.GetSchoolServerInfoRequest;
import com.renrarix.scjy.http.request.LoginRequest;
import com.renrarix.scjy.http.response.GetSchoolServerInfoResponse;
import com.renrarix.scjy.http.response.LoginResponse;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.android.SystemInfoUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

public class LoginActivity extends BaseActivity
{
	/**
	 * Key under which onActivityResult reads the school code returned by SchoolCodeActivity.
	 */
	public static final String EXTRA_SCHOOL_CODE = "extra_school_code";

	/**
	 * Request code matched in onActivityResult to recognise the school-code search result.
	 */
	private static final int REQUEST_SCHOOL_CODE = 1;
	/**
	 * Intent extra key for an image URL to share; when present it is forwarded to HomeActivity
	 * after a non-guard login, and pressing back shows a share-cancelled toast.
	 */
	public static String SHARE_IMAGE_URL = "share_image_url";
	private String shareImageUrl = "";
	/**
	 * Read from "extra_app_skip_type" with default 0 and passed unchanged to HomeActivity on a
	 * successful non-guard login.
	 */
	private int mAppSkipType = 0;

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// Tapping anywhere on the row makes its field focusable and focuses it; the user
				// name and passcode rows do the same for their fields.
				case R.id.rl_school_code:
				{
					EditText et = (EditText)findViewById(R.id.et_school_code);
					et.setFocusable(true);
					et.setFocusableInTouchMode(true);
					et.requestFocus();
					break;
				}

				case R.id.button_clear1:
				{
					clear(R.id.et_school_code);
					break;
				}

				// Opens the school-code search for a result, handled in onActivityResult.
				case R.id.btn_school_code_search:
				{
					Intent intent = new Intent(mBaseActivity,
							SchoolCodeActivity.class);
					startActivityForResult(intent, REQUEST_SCHOOL_CODE);
					break;
				}

				case R.id.rl_username:
				{
					EditText et = (EditText)findViewById(R.id.et_username);
					et.setFocusable(true);
					et.setFocusableInTouchMode(true);
					et.requestFocus();
					break;
				}

				case R.id.button_clear2:
				{
					clear(R.id.et_username);
					break;
				}

				case R.id.rl_passcode:
				{
					EditText et = (EditText)findViewById(R.id.et_passcode);
					et.setFocusable(true);
					et.setFocusableInTouchMode(true);
					et.requestFocus();
					break;
				}

				case R.id.button_clear3:
				{
					clear(R.id.et_passcode);
					break;
				}

				case R.id.btn_help:
				{
					Intent intent = new Intent(mBaseActivity,
							WebActivity.class);
					intent.putExtra("extra_title",
							getString(R.string.login_help));
					intent.putExtra("extra_url", Constants.HELP_URL);
					startActivity(intent);
					break;
				}

				case R.id.btn_activate:
				{
					Intent intent = new Intent(mBaseActivity, ActivateUser_1.class);
					startActivity(intent);
					break;
				}

				case R.id.tv_find_password:
				{
					findPassword();
					break;
				}

				case R.id.ib_login:
				{
					login();
					break;
				}

				case R.id.tv_register:
				{
					Intent intent = new Intent(mBaseActivity,
							WebActivity.class);
					intent.putExtra("extra_title",
							getString(R.string.login_register_title));
					intent.putExtra("extra_url", Constants.HELP_REGISTER);
					startActivity(intent);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mAppSkipType = getIntent().getIntExtra("extra_app_skip_type", 0);

		initDatas();

		initViews();

		// Warns only when both checks report no connection; the screen still loads and stays
		// usable.
		if (!SystemInfoUtil.isNetworkAvailable(mBaseActivity) && !SystemInfoUtil.isWifiNetWork(mBaseActivity))
		{
			NormalUtil.showToast(mBaseActivity, R.string.network_error);
		}
	}

	private void initDatas()
	{
		shareImageUrl = getIntent().getStringExtra(SHARE_IMAGE_URL);
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_help);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_activate);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.tv_find_password);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_school_code);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_username);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_passcode);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.tv_register);
		v.setOnClickListener(mOnClickListener);

		ImageButton ib = (ImageButton)findViewById(R.id.btn_school_code_search);
		ib.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.ib_login);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.button_clear1);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.button_clear2);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.button_clear3);
		v.setOnClickListener(mOnClickListener);

		EditText schoolCodeEdit = (EditText)findViewById(R.id.et_school_code);
		// The listeners are attached after the stored value is set, so the prefill does not fire
		// the TextWatcher and the clear button starts as the layout declares.
		schoolCodeEdit.setText(ShareManager.getUserSchoolCode(mBaseActivity));
		// Only the school-code field passes true, which enables the length warning when it loses
		// focus.
		schoolCodeEdit.setOnFocusChangeListener(new LoginOnFocusChangeListener(
				R.id.button_clear1, true));
		schoolCodeEdit.addTextChangedListener(new LoginTextWatcher(
				R.id.button_clear1));

		EditText usernameEdit = (EditText)findViewById(R.id.et_username);
		usernameEdit.setText(ShareManager.getUserId(mBaseActivity));
		usernameEdit.setOnFocusChangeListener(new LoginOnFocusChangeListener(
				R.id.button_clear2, false));
		usernameEdit.addTextChangedListener(new LoginTextWatcher(
				R.id.button_clear2));

		EditText passcodeEdit = (EditText)findViewById(R.id.et_passcode);
		// When both a user id and a school code are stored, the cursor goes straight to the
		// passcode field.
		if (!StringUtil.isEmpty(ShareManager.getUserId(mBaseActivity)) && !StringUtil.isEmpty(ShareManager.getUserSchoolCode(mBaseActivity)))
		{
			passcodeEdit.requestFocus();
		}
		passcodeEdit.setOnFocusChangeListener(new LoginOnFocusChangeListener(
				R.id.button_clear3, false));
		passcodeEdit.addTextChangedListener(new LoginTextWatcher(
				R.id.button_clear3));

		TextView tv = (TextView)findViewById(R.id.tv_ver);
		// login_ver is a format string that receives the app's version name.
		String versionText = getString(R.string.login_ver,
				AppInfoUtil.getVersionName(mBaseActivity));
		tv.setText(versionText);
	}

	@Override
	public void onBackPressed()
	{
		// A pending share URL means the user is leaving without completing the share, so a cancel
		// toast is shown before the screen closes.
		if (!StringUtil.isEmpty(shareImageUrl))
		{
			NormalUtil.showToast(this, R.string.umeng_share_cancle);
		}
		finish();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results and other request codes are ignored.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SCHOOL_CODE)
		{
			String code = data.getStringExtra(EXTRA_SCHOOL_CODE);

			EditText schoolCodeEdit = (EditText)findViewById(R.id.et_school_code);
			schoolCodeEdit.setText(code);

			EditText usernameEdit = (EditText)findViewById(R.id.et_username);
			// User name and passcode are emptied so credentials typed for the previous school are
			// not sent with the new code, and focus moves to the user name.
			usernameEdit.setText("");
			usernameEdit.requestFocus();

			EditText passcodeEdit = (EditText)findViewById(R.id.et_passcode);
			passcodeEdit.setText("");
		}
	}

	/**
	 * Validates in order and stops at the first failing field with a toast. A school code that is
	 * empty or shorter than 5 characters fails: "1234" fails and "12345" passes. An empty user
	 * name fails. A passcode that is empty or shorter than 6 characters fails, and both cases
	 * share the empty-passcode toast. Values are trimmed first, so " 1234 " counts as 4. On
	 * success only the server-info lookup is sent; the credentials ride on its response object,
	 * tagged TYPY_LOGIN, so broadcastHttp can build the LoginRequest.
	 */
	private void login()
	{
		EditText schoolCodeEdit = (EditText)findViewById(R.id.et_school_code);
		String schoolCode = schoolCodeEdit.getText().toString().trim();
		if (StringUtil.isEmpty(schoolCode))
		{
			NormalUtil.showToast(mBaseActivity, R.string.login_school_code_empty);
		}
		else
		{
			if (schoolCode.length() < 5)
			{
				NormalUtil.showToast(mBaseActivity,
						R.string.login_school_code_error);
			}
			else
			{
				EditText usernameEdit = (EditText)findViewById(R.id.et_username);
				String username = usernameEdit.getText().toString().trim();
				if (StringUtil.isEmpty(username))
				{
					NormalUtil.showToast(mBaseActivity,
							R.string.login_username_empty);
				}
				else
				{
					EditText passcodeEdit = (EditText)findViewById(R.id.et_passcode);
					String passcode = passcodeEdit.getText().toString().trim();
					if (StringUtil.isEmpty(passcode) || passcode.length() < 6)
					{
						NormalUtil.showToast(mBaseActivity,
								R.string.login_passcode_empty);
					}
					else
					{
						// 根据学校代码获取机构信息
						showLoadingView();

						GetSchoolServerInfoRequest request = new GetSchoolServerInfoRequest(
								ServerInfoEntity.class, schoolCode);
						GetSchoolServerInfoResponse response = new GetSchoolServerInfoResponse();
						response.setType(GetSchoolServerInfoResponse.TYPY_LOGIN);
						response.setSchoolCode(schoolCode);
						response.setUserName(username);
						response.setPasscode(passcode);
						HttpManager.startRequest(mBaseActivity, request,
								response);
					}
				}
			}
		}
	}

	/**
	 * Only the school code is required here; tagging the lookup TYPY_FIND_PASSWORD makes
	 * broadcastHttp open FindPasswordActivity instead of logging in.
	 */
	private void findPassword()
	{
		EditText schoolCodeEdit = (EditText)findViewById(R.id.et_school_code);
		String schoolCode = schoolCodeEdit.getText().toString().trim();
		if (StringUtil.isEmpty(schoolCode))
		{
			NormalUtil.showToast(mBaseActivity, R.string.login_school_code_empty);
		}
		else
		{
			// 找回密码请求发往学校服务器：先根据学校代码获取机构信息
			showLoadingView();

			GetSchoolServerInfoRequest request = new GetSchoolServerInfoRequest(
					ServerInfoEntity.class, schoolCode);
			GetSchoolServerInfoResponse response = new GetSchoolServerInfoResponse();
			response.setType(GetSchoolServerInfoResponse.TYPY_FIND_PASSWORD);
			response.setSchoolCode(schoolCode);
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	/**
	 * Empties the field and focuses it; the field's TextWatcher then hides its clear button.
	 */
	public void clear(int viewId)
	{
		EditText et = (EditText)findViewById(viewId);
		et.setText("");
		et.requestFocus();
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof LoginResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				// The cast relies on the LoginRequest being built with PersonEntity.class in the
				// server-info branch below.
				PersonEntity entity = (PersonEntity)response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// Guard accounts go to GuardHomeActivity without the share URL or skip type;
					// all other accounts go to HomeActivity with them. Either way this screen then
					// finishes.
					if (XxtUtil.isGuardAccount(mBaseActivity))
					{
						Intent intent = new Intent(mBaseActivity,
								GuardHomeActivity.class);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(mBaseActivity,
								HomeActivity.class);
						if (!StringUtil.isEmpty(shareImageUrl))
						{
							intent.putExtra(HomeActivity.SHARE_IMAGE_URL,
									shareImageUrl);
						}
						intent.putExtra("extra_app_skip_type", mAppSkipType);
						startActivity(intent);
					}
					finish();
				}
				else
				{
					// A refused login shows the server's own reason.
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
		else if (response instanceof GetSchoolServerInfoResponse)
		{
			GetSchoolServerInfoResponse infoResponse = (GetSchoolServerInfoResponse)response;
			// The type tag set in login or findPassword decides whether this lookup continues a
			// login or a password recovery.
			if (infoResponse.getType() == GetSchoolServerInfoResponse.TYPY_LOGIN)
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					BaseEntity entity = response.getBaseEntity();
					if (entity.getCode() == 0)
					{
						// The loading view is not dismissed on this path; the LoginResponse branch
						// dismisses it when the second request completes.
						LoginRequest request = new LoginRequest(
								PersonEntity.class,
								infoResponse.getSchoolCode(),
								infoResponse.getUserName(),
								infoResponse.getPasscode());
						// LoginResponse receives the same school code, user name and passcode as
						// the request.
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
			else if (infoResponse.getType() == GetSchoolServerInfoResponse.TYPY_FIND_PASSWORD)
			{
				// Checks the transport error first, then the server code. Only a clean code-0
				// result opens FindPasswordActivity, which prefills the looked-up school code.
				if (response.getTaskError() != AsyncTask.TaskError.NONE)
				{
					NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				}
				else if (response.getBaseEntity().getCode() != 0)
				{
					NormalUtil.showToast(mBaseActivity, response.getBaseEntity().getErrReason());
				}
				else
				{
					Intent intent = new Intent(mBaseActivity, FindPasswordActivity.class);
					intent.putExtra(FindPasswordActivity.EXTRA_CODE, infoResponse.getSchoolCode());
					startActivity(intent);
				}

				// Runs after each of the three outcomes.
				dismissLoadingView();
			}
		}
	}
	
	/**
	 * Receives a school code from the activation flow. An empty code leaves the form untouched;
	 * otherwise the code is filled in and focus moves to the user name.
	 */
	@Override
	protected void broadcastActivateExit(String schoolCode)
	{
		if (!StringUtil.isEmpty(schoolCode)) {
			EditText schoolCodeEdit = (EditText)findViewById(R.id.et_school_code);
			schoolCodeEdit.setText(schoolCode);

			EditText usernameEdit = (EditText)findViewById(R.id.et_username);
			usernameEdit.requestFocus();
		}
	}

	/**
	 * Shows the field's clear button while the field has text, and hides it as INVISIBLE (keeping
	 * its space) once the field is emptied.
	 */
	public class LoginTextWatcher implements TextWatcher
	{
		private int mClearBtnId;

		public LoginTextWatcher(int clearBtnId)
		{
			mClearBtnId = clearBtnId;
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			View v = findViewById(mClearBtnId);
			if (!StringUtil.isEmpty(s.toString()))
			{
				v.setVisibility(View.VISIBLE);
			}
			else
			{
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * On gaining focus with text, the clear button appears; in every other case it is hidden. For
	 * the school-code field (showToast true), losing focus with a length other than exactly 5
	 * shows the code error toast, so "1234", "123456" and an empty field all warn while "12345"
	 * does not.
	 */
	public class LoginOnFocusChangeListener implements View.OnFocusChangeListener
	{
		private int mClearBtnId;

		private boolean mShowToast;

		public LoginOnFocusChangeListener(int clearBtnId, boolean showToast)
		{
			mClearBtnId = clearBtnId;
			mShowToast = showToast;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			Button clearButton = (Button)findViewById(mClearBtnId);

			// The cast holds because initViews attaches this listener only to EditText fields.
			EditText editText = (EditText)v;

			if (hasFocus && !StringUtil.isEmpty(editText.getText().toString()))
			{
				clearButton.setVisibility(View.VISIBLE);
			}
			else
			{
				if (mShowToast && !hasFocus)
				{
					if (editText.getText().toString().length() != 5)
					{
						NormalUtil.showToast(mBaseActivity,
								R.string.login_school_code_error);
					}
				}
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	}
}
