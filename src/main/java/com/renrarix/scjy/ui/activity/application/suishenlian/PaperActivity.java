/*
 * Shows a practice paper's questions one per ViewPager page, in either testing mode, where the
 * questions are fetched from the server, or check mode, where they arrive inside the launching
 * intent. mIndex is the 1-based current position shared by the pager listener, the previous and
 * next buttons and refreshPage, which redraws the counter, arrows and answer button from it. Group
 * questions open an option list that slides up and locks pager swiping, while single questions
 * open QuestionAnswerActivity and copy back its answer log. Submitting hands the paper to
 * SPReportActivity, which may return an updated paper to redisplay; leaving returns the paper to
 * the caller and posts all answers to the server.
 */
package com.renrarix.scjy.ui.activity.application.suishenlian;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.PaperDetailEntity;
import com.renrarix.scjy.data.entity.ssl.QGroupEntity;
import com.renrarix.scjy.data.entity.ssl.QuestionEntity;
import com.renrarix.scjy.http.request.ssl.GetPaperQuestionRequest;
import com.renrarix.scjy.http.request.ssl.SubmitPaperLogRequest;
import com.renrarix.scjy.http.response.ssl.GetPaperQuestionResponse;
import com.renrarix.scjy.http.response.ssl.SubmitPaperLogResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.SSLOptionAdapter;
import com.renrarix.scjy.ui.adapter.SSLQuestionAdapter;
import com.renrarix.scjy.ui.widget.BanSlidViewPager;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：随身练试卷页面
 */
public class PaperActivity extends BaseActivity
{
	/**
	 * Intent extra with the 1-based question position to open on; initDatas defaults it to 1.
	 */
	public static final String EXTRA_INDEX = "extra_index";
	public static final String EXTRA_PAPER_ID = "extra_paper_id";

	/**
	 * Selects the mode; when absent, initDatas falls back to TYPE_TESTING.
	 */
	public static final String EXTRA_TYPE = "extra_type";
	public static final int TYPE_TESTING = 0; //测试
	public static final int TYPE_CHECK = 1; //背题

	public static final String EXTRA_NAME = "extra_name";

	private long mPaperId;//试卷ID
	private int mType;//页面类型

	/**
	 * Starts empty so refreshPage can run before any data exists; it is replaced whole by the
	 * paper's group list, never appended to, and entries with group id <= 0 are cast to
	 * QuestionEntity.
	 */
	private List<QGroupEntity> mGroupQs = new ArrayList<QGroupEntity>();//所有的试题

	private PaperDetailEntity mPaper;//获取的试卷数据
	/**
	 * Pager position is always mIndex - 1, so pager position 2 means mIndex 3 and a title of
	 * "3/N".
	 */
	private int mIndex = 1;//当前操作的试题位置
	/**
	 * Set when the screen is created, not when questions arrive, and passed to the report screen
	 * as "extra_start_time".
	 */
	private long mStartTime;//开始答题的时间

	private String mName;//试卷名称

	private SSLOptionAdapter mSSLOptionAdapter;//答案选择适配器

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ssl_paper);

		// initDatas must come first because every later call reads mType, mIndex or mGroupQs; in
		// testing mode refreshPage then sees an empty list, showing "0/0" with submit disabled
		// until the response arrives.
		initDatas();
		initViews();
		refreshView();
		refreshPage();

		// Testing mode waits for broadcastHttp to fill the pager; check mode already holds its
		// questions, so the pager is built and moved to the stored position right away.
		if (mType == TYPE_TESTING)
		{
			requestPaperQuestions();
		}
		else
		{
			refreshPageContent();
			moveViewPager(mIndex - 1, false);
		}
	}

	private void initDatas()
	{
		mPaperId = getIntent().getLongExtra(EXTRA_PAPER_ID, 0);
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_TESTING);
		mStartTime = System.currentTimeMillis();
		mIndex = getIntent().getIntExtra(EXTRA_INDEX, 1);
		mName = getIntent().getStringExtra(EXTRA_NAME);

		// Read in both modes; in testing mode a successful fetch replaces it.
		mPaper = (PaperDetailEntity) getIntent().getSerializableExtra("extra_paper");
		if (mType == TYPE_CHECK)
		{
			mGroupQs = mPaper.getGroupQs();
		}
	}

	private void initViews()
	{
		View view = findViewById(R.id.btn_back);
		view.setOnClickListener(mOnClickListener);
		view = (Button) findViewById(R.id.btn_submit);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.ib_pre);
		view.setOnClickListener(mOnClickListener);
		view = findViewById(R.id.ib_next);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.ib_answer);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.iv_ssl_option_up);
		view.setOnClickListener(mOnClickListener);

		// Fires for swipes and for setCurrentItem calls, keeping mIndex in step with the visible
		// page.
		ViewPager vp = findViewById(R.id.vp);
		vp.setOnPageChangeListener(mOnPageChangeListener);

		ListView lv = findViewById(R.id.lv_options);
		// One adapter is reused; optionsUp swaps in the current group's sub-questions each time.
		mSSLOptionAdapter = new SSLOptionAdapter(mBaseActivity);
		lv.setAdapter(mSSLOptionAdapter);
	}

	private void refreshView()
	{
		Button bt = findViewById(R.id.btn_submit);
		if (mType == TYPE_TESTING)
		{
			bt.setVisibility(View.VISIBLE);
		}
		else
		{
			bt.setVisibility(View.INVISIBLE);
		}

		moveViewPager(mIndex - 1, false);

	}

	private void requestPaperQuestions()
	{
		showLoadingView();
		// Carries the user token and paper id; the result comes back through broadcastHttp as a
		// GetPaperQuestionResponse.
		GetPaperQuestionRequest gpr = new GetPaperQuestionRequest(PaperDetailEntity.class, GlobalManager.getToken(mBaseActivity), mPaperId);
		GetPaperQuestionResponse gpro = new GetPaperQuestionResponse();
		HttpManager.startRequest(mBaseActivity, gpr, gpro);
	}

	private void requestSubmitPaperLog()
	{
		// The answer string is built by the paper entity; back only calls this when mPaper is
		// non-null, and the screen finishes right after starting the request.
		String answer = mPaper.getAllAnswer();

		SubmitPaperLogRequest spr = new SubmitPaperLogRequest(PaperDetailEntity.class, GlobalManager.getToken(mBaseActivity), mPaperId, answer);
		SubmitPaperLogResponse spro = new SubmitPaperLogResponse();
		HttpManager.startRequest(mBaseActivity, spr, spro);
	}

	private void refreshPage()
	{
		Button bt = findViewById(R.id.btn_submit);
		bt.setEnabled(mGroupQs.size() == 0 ? false : true);
		TextView tv = findViewById(R.id.tv_title);
		// With 10 questions at index 3 this reads "3/10"; an empty list shows "0/0" regardless of
		// mIndex.
		tv.setText((mGroupQs.size() <= 0 ? 0 : mIndex) + "/" + mGroupQs.size());
		View view = findViewById(R.id.ib_pre);
		// Arrows hide at the ends; with an empty list, mIndex 1 >= 0 also hides the next arrow.
		view.setVisibility(mIndex <= 1 ? View.INVISIBLE : View.VISIBLE);
		view = findViewById(R.id.ib_next);
		view.setVisibility(mIndex >= mGroupQs.size() ? View.INVISIBLE : View.VISIBLE);

		view = findViewById(R.id.ib_answer);
		if (mGroupQs.size() <= 0)
		{
			view.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Requires mIndex to lie within 1..size.
			QGroupEntity group = mGroupQs.get(mIndex - 1);
			// A group id <= 0 marks a single question kept directly in the list; only type 5 gets
			// the view button, while a positive id is a group whose button opens the option list.
			if (group.getGroupId() <= 0)
			{//子试题
				QuestionEntity question = (QuestionEntity) group;
				if (question.getType() == 5)
				{
					view.setVisibility(View.VISIBLE);
					view.setBackgroundResource(R.drawable.btn_ssl_view);
				}
				else
				{
					view.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				view.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.drawable.btn_ssl_answer);
			}
		}
	}


	private void refreshPageContent()
	{
		ViewPager vp = findViewById(R.id.vp);
		// A fresh adapter each time makes the pager rebuild from the current mGroupQs.
		SSLQuestionAdapter adpater = new SSLQuestionAdapter(mBaseActivity);
		adpater.setGroupQs(mGroupQs, mName);
		vp.setAdapter(adpater);
	}

	private void moveViewPager(int index, boolean scroll)
	{
		ViewPager vp = findViewById(R.id.vp);
		vp.setCurrentItem(index, scroll);
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageSelected(int position)
		{
			// Converts the 0-based page to the 1-based index before redrawing.
			mIndex = position + 1;
			refreshPage();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageScrollStateChanged(int state)
		{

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
					back();
					break;
				case R.id.btn_submit:
					startCheckActivity();
					break;
				case R.id.ib_pre:
					prePage();
					break;
				case R.id.ib_next:
					nextPage();
					break;
				case R.id.ib_answer:
					// Uses the same group-id test as refreshPage to pick between the option panel
					// and the answer screen.
					QGroupEntity group = mGroupQs.get(mIndex - 1);
					if (group.getGroupId() > 0)
					{//大试题
						optionsUp();
					}
					else
					{
						Intent intent = new Intent(mBaseActivity, QuestionAnswerActivity.class);
						intent.putExtra(QuestionAnswerActivity.EXTRA_QUESTION, group);
						startActivityForResult(intent, REQUEST_SUBJECTIVITY);
					}
					break;
				case R.id.iv_ssl_option_up:
					optionsLayout(false, true);
					break;
				default:
					break;
			}
		}
	};


	/**
	 * Request codes that onActivityResult uses to tell the answer screen from the report screen.
	 */
	private static final int REQUEST_SUBJECTIVITY = 0x01;//主观题
	private static final int REQUEST_CHECK = 0x02;//交卷


	private void prePage()
	{
		if (mIndex > 1)
		{
			// mIndex changes and the page redraws before the pager moves; onPageSelected then sets
			// the same value again.
			mIndex--;
			refreshPage();
			moveViewPager(mIndex - 1, true);
		}
	}

	private void nextPage()
	{
		// The upper bound of size keeps mIndex valid for mGroupQs.get.
		if (mIndex < mGroupQs.size())
		{
			mIndex++;
			refreshPage();
			moveViewPager(mIndex - 1, true);
		}
	}

	private void optionsUp()
	{
		// The current group's sub-questions fill the option list, which is scrolled back to its
		// first row.
		QGroupEntity group = mGroupQs.get(mIndex - 1);
		List<QuestionEntity> qs = group.getQuestions();

		mSSLOptionAdapter.setQuestions(qs);
		ListView lv = findViewById(R.id.lv_options);
		lv.setSelection(0);
		optionsLayout(true, true);
	}

	/**
	 * ban true shows the panel and the iv_height spacer and locks swiping; false unlocks swiping,
	 * removes the spacer (GONE) and hides the panel (INVISIBLE, keeping its space).
	 */
	private void optionsLayout(boolean ban,boolean animation)
	{
		BanSlidViewPager vp =  findViewById(R.id.vp);
		vp.setBanSlid(ban);

		View view = findViewById(R.id.iv_height);
		view.setVisibility(ban?View.VISIBLE:View.GONE);
		view = findViewById(R.id.ll_option_up);
		view.setVisibility(ban?View.VISIBLE:View.INVISIBLE);
		if(animation)
		{
			// Only ll_option_up animates: push_bottom_in on opening, push_bottom_out on closing.
			Animation anim = AnimationUtils.loadAnimation(mBaseActivity, ban?R.anim.push_bottom_in:R.anim.push_bottom_out);
			view.startAnimation(anim);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than RESULT_OK is ignored.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == REQUEST_SUBJECTIVITY)
			{//主观题保存
				// Only the answer log is copied back, into the entry at mIndex, which must still
				// be the question that was opened.
				QuestionEntity question = (QuestionEntity) data.getSerializableExtra(QuestionAnswerActivity.EXTRA_QUESTION);
				QuestionEntity qs = (QuestionEntity) mGroupQs.get(mIndex - 1);
				qs.setAnswerLog(question.getAnswerLog());
			}

			if (requestCode == REQUEST_CHECK)
			{//交卷页面返回
				// A missing result intent or paper closes this screen; otherwise the report's
				// paper is redisplayed at the same position.
				if (data == null)
				{
					finish();
				}
				else
				{
					PaperDetailEntity paperResult = (PaperDetailEntity) data.getSerializableExtra("extra_paper");
					if (paperResult == null)
					{
						finish();
					}
					else
					{
						mPaper = paperResult;
						mGroupQs = mPaper.getGroupQs();
						refreshPageContent();
						moveViewPager(mIndex - 1, false);
					}
				}
			}
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse httpResponse)
	{
		if (httpResponse instanceof GetPaperQuestionResponse)
		{
			// Question fetch responses are the only ones handled; code 0 means success, otherwise
			// the server's error reason is toasted.
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				mPaper = (PaperDetailEntity) httpResponse.getBaseEntity();
				if (mPaper.getCode() == 0)
				{
					mGroupQs = mPaper.getGroupQs();
					refreshPage();
					refreshPageContent();
					moveViewPager(0, false);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, mPaper.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			// The loading view is dismissed for success, server error and task error alike.
			dismissLoadingView();
		}

	}

	private void startCheckActivity()
	{
		Intent intent = new Intent(mBaseActivity, SPReportActivity.class);
		intent.putExtra("extra_type", 0);
		intent.putExtra("extra_paper", mPaper);
		intent.putExtra(EXTRA_NAME, mName);
		intent.putExtra("extra_paper_id", mPaperId);
		intent.putExtra("extra_start_time", mStartTime);
		startActivityForResult(intent, REQUEST_CHECK);
		// Closes the option panel without animation as the report opens.
		optionsLayout(false, false);
	}

	@Override
	public void onBackPressed()
	{
		// The hardware back key follows the same path as the back button.
		back();
	}

	private void back()
	{
		View view = findViewById(R.id.ll_option_up);
		// The first back press only closes an open option panel; the next one leaves.
		if(view.getVisibility() == View.VISIBLE)
		{
			optionsLayout(false, true);
		}
		else
		{
			Intent intent = new Intent();
			// The paper, possibly null, is returned to the caller, but answers are submitted only
			// when a paper exists.
			intent.putExtra("extra_paper", mPaper);
			setResult(RESULT_OK, intent);
			if (mPaper != null) requestSubmitPaperLog();
			finish();
		}
	}

}
