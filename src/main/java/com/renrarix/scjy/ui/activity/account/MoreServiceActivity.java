/*
 * Shows a support menu. Back, help and feedback act directly, while About first fetches client
 * about info and then opens AboutActivity with it. The fetch runs behind a loading view that
 * broadcastHttp dismisses when the GetClientAboutResponse arrives, whether or not it succeeded.
 */
package com.renrarix.scjy.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrarix.scjy.R;
import com.renrarix.scjy.constants.Constants;
import com.renrarix.scjy.data.entity.AboutInfoListEntity;
import com.renrarix.scjy.http.request.GetClientAboutRequest;
import com.renrarix.scjy.http.response.GetClientAboutResponse;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.io.Serializable;

public class MoreServiceActivity extends BaseActivity
{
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

				case R.id.btn_help:
				{
					Intent intent = new Intent(mBaseActivity,
							WebActivity.class);
					intent.putExtra("extra_title",
							getString(R.string.login_help));
					// The app's version name is appended directly to HELP_URL with no separator;
					// the login screen's help button sends the bare URL.
					intent.putExtra(
							"extra_url",
							Constants.HELP_URL
									+ AppInfoUtil.getVersionName(mBaseActivity));
					startActivity(intent);
					break;
				}

				case R.id.btn_feedback:
				{
					Intent intent = new Intent(mBaseActivity,
							FeedbackActivity.class);
					startActivity(intent);
					break;
				}

				case R.id.btn_about:
				{
					requestClientAbout();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_service);

		initViews();
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_help);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_feedback);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_about);
		v.setOnClickListener(mOnClickListener);
	}

	private void requestClientAbout()
	{
		// The loading view shown here is dismissed only in broadcastHttp.
		showLoadingView();

		GetClientAboutRequest request = new GetClientAboutRequest(AboutInfoListEntity.class);
		GetClientAboutResponse response = new GetClientAboutResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetClientAboutResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				AboutInfoListEntity entity = (AboutInfoListEntity)response.getBaseEntity();
				// Code 0 is success; any other code shows a fixed error toast rather than the
				// server's reason.
				if (entity.getCode() == 0)
				{
					Intent intent = new Intent(mBaseActivity, AboutActivity.class);
					// Only the first about entry is passed on, so the list must hold at least one.
					// The entry is cast to Serializable to fit putExtra.
					intent.putExtra("extra_info", (Serializable)entity.getAboutInfoEntity().get(0));
					startActivity(intent);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, R.string.activate_info_error);
				}
			}
			else
			{
				// Transport failures show the task's own error message.
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
	}
}
