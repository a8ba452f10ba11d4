/*
 * Lets a user request a password reset by entering an organisation code and a phone number. The
 * code can arrive prefilled through EXTRA_CODE. findPassword checks the fields and sends a
 * FindPasswordRequest behind a loading view. broadcastHttp handles the matching
 * FindPasswordResponse by dismissing that view and showing either a success dialog that closes the
 * screen or a toast.
 */
package com.renrarix.scjy.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.scjy.R;
import com.renrarix.scjy.http.request.FindPasswordRequest;
import com.renrarix.scjy.http.response.FindPasswordResponse;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

public class FindPasswordActivity extends BaseActivity
{
	/**
	 * Intent extra key for a school code to prefill; LoginActivity sets it after a successful
	 * school lookup.
	 */
	public static final String EXTRA_CODE = "extra_code";

	private String mSchoolCode;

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

				case R.id.ib_accesspw:
				{
					findPassword();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);

		initDatas();

		initViews();
	}

	private void initDatas()
	{
		// Null when the extra is absent, in which case initViews leaves the fields as laid out.
		mSchoolCode = getIntent().getStringExtra(EXTRA_CODE);
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.ib_accesspw);
		v.setOnClickListener(mOnClickListener);

		// With the code already filled in, focus jumps to the phone field so the user types there
		// next.
		if (!StringUtil.isEmpty(mSchoolCode))
		{
			EditText edt_orgcode = (EditText)findViewById(R.id.edt_orgcode);
			edt_orgcode.setText(mSchoolCode);

			EditText edt_phone = (EditText)findViewById(R.id.edt_phone);
			edt_phone.requestFocus();
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: empty org code,
	 * empty phone, then a phone number that StringUtil.isMobilPhoneNumber rejects. The loading
	 * view is shown and the request sent only when all three pass, so an invalid form never leaves
	 * it up.
	 */
	private void findPassword()
	{
		EditText orgCodeEdit = (EditText)findViewById(R.id.edt_orgcode);
		String orgcode = orgCodeEdit.getText().toString().trim();
		if (StringUtil.isEmpty(orgcode))
		{
			NormalUtil.showToast(mBaseActivity, R.string.orgcode_hint);
		}
		else
		{
			EditText phoneEdit = (EditText)findViewById(R.id.edt_phone);
			String phone = phoneEdit.getText().toString().trim();
			if (StringUtil.isEmpty(phone))
			{
				NormalUtil.showToast(mBaseActivity, R.string.phone_hint);
			}
			else
			{
				if (!StringUtil.isMobilPhoneNumber(mBaseActivity, phone))
				{
					NormalUtil.showToast(mBaseActivity, R.string.phone_error);
				}
				else
				{
					showLoadingView();

					FindPasswordRequest request = new FindPasswordRequest(
							BaseEntity.class, orgcode, phone);
					FindPasswordResponse response = new FindPasswordResponse();
					HttpManager.startRequest(mBaseActivity, request, response);
				}
			}
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Responses of any other type are not handled here.
		if (response instanceof FindPasswordResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				// Code 0 means the reset succeeded; any other code gets one fixed error toast
				// rather than the server's reason.
				if (entity.getCode() == 0)
				{
					showPromptDialog();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity,
							R.string.findpassword_error);
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}

			// Reached on success and on both failure paths, so the loading view never outlives
			// this response.
			dismissLoadingView();
		}
	}

	private void showPromptDialog()
	{
		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Confirming the dialog closes this screen.
				finish();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.findpassword_successed);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.create().show();
	}
}
