/*
 * Collects free-text feedback and posts it with the login token and a title made of "Android "
 * plus the app's version name. Input is trimmed, and empty input is refused with a toast before
 * any request is made. sendFeedback raises mSending and shows the loading view. broadcastHttp acts
 * only on a FeedbackResponse that arrives while mSending is raised: it clears the flag, toasts the
 * outcome and dismisses the loading view. A server code of 0 closes the screen; any other code or
 * a task error keeps the typed text so the user can send again.
 */
package com.renrarix.scjy.ui.activity.account;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.renrarix.scjy.R;
import com.renrarix.scjy.http.request.FeedbackRequest;
import com.renrarix.scjy.http.response.FeedbackResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.android.EditTextStringLengthFilter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity
{
	/**
	 * True from the moment a request is started until its FeedbackResponse is handled. A
	 * FeedbackResponse that arrives while it is false is ignored.
	 */
	private boolean mSending;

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

				case R.id.btn_submit:
				{
					sendFeedback();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initViews();
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_submit);
		v.setOnClickListener(mOnClickListener);

		EditText et = (EditText)findViewById(R.id.et_content);
		// The length filter caps input at 500. setFilters replaces any filters the layout declared
		// on this field.
		InputFilter[] filters = { new EditTextStringLengthFilter(mBaseActivity, 500) };
		et.setFilters(filters);
	}

	private void sendFeedback()
	{
		EditText et = (EditText)findViewById(R.id.et_content);
		// Trimming first means text made only of spaces counts as empty and is refused without a
		// request.
		String content = et.getText().toString().trim();
		if (StringUtil.isEmpty(content))
		{
			NormalUtil.showToast(mBaseActivity, R.string.feedback_empty);
		}
		else
		{
			showLoadingView();

			mSending = true;
			String title = "Android " + AppInfoUtil.getVersionName(mBaseActivity);
			FeedbackRequest request = new FeedbackRequest(BaseEntity.class,
					GlobalManager.getToken(mBaseActivity), content, title);
			FeedbackResponse response = new FeedbackResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof FeedbackResponse && mSending)
		{
			// Cleared before the result is examined, so each started request is handled at most
			// once.
			mSending = false;
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					NormalUtil.showToast(mBaseActivity, R.string.feedback_successed);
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
