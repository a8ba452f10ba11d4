/*
 * Shows a practice paper's questions in one list, either as the student's own answers before
 * submitting (TYPE_CHECK) or as a graded report fetched from the server. The caller's intent
 * extras fix the mode, the paper and the user. onCreate reads them and sets the title and submit
 * button. It then either draws the local questions at once or requests the report, which
 * broadcastHttp draws when the reply arrives. Submitting runs through a count of unanswered
 * questions, a confirmation dialog and a request; on success this screen is replaced by a
 * report-mode copy of itself. Leaving the screen returns the current paper object to the caller.
 */
package com.renrarix.scjy.ui.activity.application.suishenlian;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.PaperDetailEntity;
import com.renrarix.scjy.data.entity.ssl.QuestionEntity;
import com.renrarix.scjy.data.entity.ssl.ReportEntity;
import com.renrarix.scjy.http.request.ssl.GetPaperReportRequest;
import com.renrarix.scjy.http.request.ssl.SubmitPaperRequest;
import com.renrarix.scjy.http.response.ssl.GetPaperReportResponse;
import com.renrarix.scjy.http.response.ssl.SubmitPaperResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.SSLReportAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.normal.TimeUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

public class SPReportActivity extends BaseActivity {
	/**
	 * Intent keys; the paper id is read under the literal key "extra_paper_id", which has no
	 * constant here.
	 */
	public static final String	EXTRA_PAPER	= "extra_paper";
	public static final String	EXTRA_TYPE	= "extra_type";
	public static final String	EXTRA_USER_ID	= "extra_user_id";
	public static final String	EXTRA_START_TIME	= "extra_start_time";
	public static final String	EXTRA_NAME	= "extra_name";
	public static final String	EXTRA_QUESTIONS	= "extra_questions";
	
	public static final int	REQUEST_CHECK	= 1;
	
	/**
	 * Mode codes read from EXTRA_TYPE; any value other than TYPE_CHECK causes a report request,
	 * and only TYPE_REPORT adds the score header.
	 */
	public static final int	TYPE_CHECK	= 0;//查看答题情况
	public static final int	TYPE_REPORT	= 1;//查看报告
	public static final int	TYPE_T_REPORT	= 2;

	/**
	 * Built in refreshViews, so it is null until the list is first drawn.
	 */
	private SSLReportAdapter mSSLReportAdapter;

	private long mPaperId;
	/**
	 * Source of questions, answers and scores in check mode, and what back() hands to the caller;
	 * the report-mode screen started after a submit gets no paper extra, so there it is null.
	 */
	private PaperDetailEntity mPaper;
	private int mType;
	private long mUserId;
	private long mStartTime;
	private String mName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ssl_spreport);
		
		initDatas();
		
		initViews();
		
		// Check mode needs no network: it draws from mPaper right away, passing a null report.
		if (mType != TYPE_CHECK)
		{
			requestReport();
		}else 
		{
			refreshViews(null);
		}
	} 

	private void initDatas()
	{
		mPaper = (PaperDetailEntity) getIntent().getSerializableExtra(EXTRA_PAPER);
		// A missing mode defaults to TYPE_REPORT, and missing ids and start time default to 0.
		mType = getIntent().getIntExtra(EXTRA_TYPE,TYPE_REPORT);
		mPaperId = getIntent().getLongExtra("extra_paper_id", 0);
		mUserId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
		mStartTime = getIntent().getLongExtra(EXTRA_START_TIME, 0);
		mName = getIntent().getStringExtra(EXTRA_NAME);
	}
	
	private void initViews()
	{
		View view;
		
		view = findViewById(R.id.btn_back);
		view.setOnClickListener(mOnClickListener);
		view = findViewById(R.id.btn_submit);
		// The submit button shows only in check mode; INVISIBLE still reserves its space in the
		// title bar.
		view.setVisibility(mType == TYPE_CHECK?View.VISIBLE:View.INVISIBLE);
		view.setOnClickListener(mOnClickListener);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		if (mType == TYPE_CHECK)
		{
			titleView.setText(R.string.suishenlian_check);
		}
	}
	
	
	private void submit()
	{
		// A question counts as unanswered when its answer log is empty; any such question blocks
		// submission and the toast reports how many, e.g. 3 blank answers fill the prompt with
		// "3".
		int unCheckCount = 0;
		for (QuestionEntity questionItem : mPaper.getQuestions())
		{
			if (StringUtil.isEmpty(questionItem.getAnswerLog()))
			{
				unCheckCount++;
			}
		}
		
		
		if (unCheckCount > 0)
		{
			String prompt = getString(R.string.suishenlian_submit_prompt2,""+unCheckCount);
			NormalUtil.showToast(mBaseActivity, prompt);
		}else 
		{
			showComfirmDialog();
		}
	}
	
	private void showComfirmDialog()
	{
		
		
		String prompt = getString(R.string.suishenlian_submit_prompt);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitPaper();
			}
		};
		
		
		// Only the positive button submits; the negative one has no listener and just closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(prompt);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
		
	}
	private void submitPaper()
	{
		String token = GlobalManager.getToken(mBaseActivity);
		// The start time is sent as a minute-precision string, and the duration in whole minutes.
		String startTime = TimeUtil.getFormatTimeByTimeMillis(mStartTime, "yyyy-MM-dd HH:mm");
		// Integer division truncates, e.g. 150,000 ms elapsed gives 2 minutes and 40,000 ms gives
		// 0, which is raised to 1 so the sent duration is at least one minute.
		long examTime = (System.currentTimeMillis() - mStartTime) / 1000 / 60;
		if (examTime <= 0)
			examTime = 1;
		
		// Answers, wrong answers and total score all come from mPaper, so this relies on check
		// mode, where the paper extra was given.
		SubmitPaperRequest request = new SubmitPaperRequest(BaseEntity.class, token, mPaperId, startTime, examTime, mPaper.getAllAnswer(), mPaper.getWrongAnswer(), mPaper.getTotalScore());
		SubmitPaperResponse response = new SubmitPaperResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	private void requestReport()
	{
		showLoadingView();
		
		String token = GlobalManager.getToken(mBaseActivity);
		// Maps the screen mode to the request's type code: TYPE_REPORT sends 2, while
		// TYPE_T_REPORT, the only other non-check mode, sends 1.
		int type = (mType == TYPE_REPORT? 2 : 1);
		GetPaperReportRequest request = new GetPaperReportRequest(ReportEntity.class, token, mPaperId, 0, type, mUserId);
		GetPaperReportResponse response = new GetPaperReportResponse(GetPaperReportResponse.TYPE_S_ALL, mPaperId);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetPaperReportResponse)
		{
			GetPaperReportResponse responseInfo = (GetPaperReportResponse) response;
			// Keeps only report replies for this screen's paper id that are not tagged
			// TYPE_T_OVERALL.
			if (mPaperId != responseInfo.getPaperId() || responseInfo.getType() == GetPaperReportResponse.TYPE_T_OVERALL)
			{
				return;
			}
			
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				ReportEntity entity = (ReportEntity) response.getBaseEntity();
				// A code of 0 means success; otherwise the server's reason is toasted and the list
				// is not drawn.
				if (entity.getCode() == 0)
				{
					refreshViews(entity);
				}else 
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
				
			}else 
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			dismissLoadingView();
			
		}else if (response instanceof SubmitPaperResponse)
		{
			BaseEntity entity = response.getBaseEntity();
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				if (entity.getCode() == 0)
				{
					// On success a new report-mode screen is started for the same paper, user and
					// name, and this one finishes with RESULT_OK.
					Intent intent = new Intent(mBaseActivity, SPReportActivity.class);
					intent.putExtra("extra_paper_id", mPaperId);
					intent.putExtra(EXTRA_NAME, mName);
					intent.putExtra(EXTRA_USER_ID, mUserId);
					intent.putExtra(EXTRA_TYPE, TYPE_REPORT);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				}else 
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}else 
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			dismissLoadingView();
		}
	}
	
	@SuppressLint("InlinedApi")
	private void refreshViews(ReportEntity report)
	{
		View view;

		ListView lv = (ListView) findViewById(R.id.lv);
		

		if (mType == TYPE_REPORT)
		{
			// Score header, added in report mode only: two averages and the user's own score, all
			// taken from the overall report.
			view = mLayoutInflater.inflate(R.layout.item_ssl_s_report_head1, null);
			lv.addHeaderView(view);
			
			TextView tv_avg_score_school = (TextView) view.findViewById(R.id.tv_avg_score_school);
			tv_avg_score_school.setText(report.getOverAllReport().getSysAgv());
			TextView tv_avg_score_good_school = (TextView) view.findViewById(R.id.tv_avg_score_good_school);
			tv_avg_score_good_school.setText(report.getOverAllReport().getESchAgv());
			TextView tv_my_score = (TextView) view.findViewById(R.id.tv_my_score);
			tv_my_score.setText(report.getOverAllReport().getScore());
		}
		
		
		if (mType != TYPE_CHECK)
		{
			view = mLayoutInflater.inflate(R.layout.item_ssl_s_report_head2, null);
			final TextView tvReport = (TextView) view.findViewById(R.id.tv_report);
			// Each <br/> in the report text becomes a newline; the text starts collapsed and the
			// checkbox shows or hides it.
			tvReport.setText(report.getOverAllReport().getReport().replace("<br/>","\n"));
			tvReport.setVisibility(View.GONE);
			
			CheckBox cb = (CheckBox) view.findViewById(R.id.cb_expand);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					tvReport.setVisibility(isChecked?View.VISIBLE:View.GONE);
				}
			});
			lv.addHeaderView(view);
			
		}
		
		if (mType == TYPE_CHECK)
		{
			// In check mode the item_ssl_foot layout is also used as a header, in addition to the
			// footer every mode gets.
			View head3 = mLayoutInflater.inflate(R.layout.item_ssl_foot, null);
			lv.addHeaderView(head3);
		}
		
		View head3 = mLayoutInflater.inflate(R.layout.item_ssl_foot, null);
		lv.addFooterView(head3);
		
		
		mSSLReportAdapter = new SSLReportAdapter(mBaseActivity, mType, mPaperId, mPaper, mName);
		// Check mode lists the locally answered questions; the other modes list the questions
		// returned in the report.
		if (mType == TYPE_CHECK)
		{
			mSSLReportAdapter.setQuestions(mPaper.getQuestions());
		}else 
		{
			mSSLReportAdapter.setQuestions(report.getQuestions());
		}
		lv.setAdapter(mSSLReportAdapter);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Only a RESULT_OK from a REQUEST_CHECK launch is handled: its returned paper replaces
		// mPaper and is passed to the adapter, which must already exist.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == REQUEST_CHECK)
			{
				mPaper = (PaperDetailEntity) data.getSerializableExtra(EXTRA_PAPER);
				mSSLReportAdapter.setPaper(mPaper);
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		back();
	}
	
	private void back()
	{
		// Hands mPaper back with RESULT_OK on every exit, whether by the back key or the back
		// button.
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PAPER, mPaper);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				back();
				break;
			case R.id.btn_submit:
				submit();
				break;
			default:
				break;
			}
		}
	};
	
}
