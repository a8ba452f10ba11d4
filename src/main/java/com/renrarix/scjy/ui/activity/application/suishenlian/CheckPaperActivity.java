/*
 * Shows the questions of one paper in a ViewPager, one page per question, with an "n/total" title
 * and previous/next arrows kept in step with the pager. onCreate reads the paper id, a 1-based
 * start index and a name from the intent, draws an empty page, then requests the paper's
 * questions. The reply reaches broadcastHttp, which replaces the question list, builds a new
 * adapter and jumps to the start index. mIndex is shared by the arrows, the pager listener and the
 * save request; it is 1-based while pager positions are 0-based.
 */
package com.renrarix.scjy.ui.activity.application.suishenlian;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.PaperDetailEntity;
import com.renrarix.scjy.data.entity.ssl.QuestionEntity;
import com.renrarix.scjy.http.request.ssl.GetPaperQuestionRequest;
import com.renrarix.scjy.http.request.ssl.SetEFQuestionRequest;
import com.renrarix.scjy.http.response.ssl.GetPaperQuestionResponse;
import com.renrarix.scjy.http.response.ssl.SetEFQuestionResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.adapter.SSLCheckPaperAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CheckPaperActivity extends BaseActivity
{
	public final static String EXTRA_PAPER_ID = "extra_paper_id";
	public final static String EXTRA_PAPER_INDEX = "extra_paper_index";
	public final static String EXTRA_NAME = "extra_name";

	private long mPaperId;
	private String mName;

	/**
	 * 1-based number of the shown question; the pager position is always mIndex - 1.
	 */
	private int mIndex;
	private List<QuestionEntity> mQuestions;

	/**
	 * Passed to SSLCheckPaperAdapter.setQuestions as the display type for this screen.
	 */
	public final static int TYPE_CHECH_PAPER = 5;
	
	public CheckPaperActivity()
	{
		mQuestions = new ArrayList<QuestionEntity>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssl_check_paper);

		initDatas();
		initViews();
		refreshPage();

		requestPaperQuestions();
	}

	private void initDatas()
	{
		mPaperId = getIntent().getLongExtra(EXTRA_PAPER_ID, 0);
		// Defaults to 1, the first question; a caller passing 3 opens at pager position 2 once the
		// questions arrive.
		mIndex = getIntent().getIntExtra(EXTRA_PAPER_INDEX, 1);
		mName = getIntent().getStringExtra(EXTRA_NAME);
	}

	private void initViews()
	{
		View view = null;

		view = findViewById(R.id.btn_back);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.ib_pre);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.ib_next);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.btn_save);
		// Only non-teacher accounts get the save button made visible and clickable; for teachers
		// it keeps its layout visibility and has no listener.
		if( !XxtUtil.isTeacherAccount(mBaseActivity) )
		{
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(mOnClickListener);
		}

		ViewPager vp = (ViewPager)findViewById(R.id.vp);

		vp.setOnPageChangeListener(mOnPageChangeListener);
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			// Pager positions start at 0, so selecting position 0 gives mIndex 1.
			mIndex = position + 1;
			refreshPage();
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
			switch(v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_save:
					requestSavePaper();
					break;
				case R.id.ib_pre:
					prePage();
					break;
				case R.id.ib_next:
					nextPage();
					break;
			}
		}
	};

	private void requestPaperQuestions()
	{
		// The loading view is dismissed in broadcastHttp on success and on both kinds of failure.
		showLoadingView();

		GetPaperQuestionRequest request = new GetPaperQuestionRequest(PaperDetailEntity.class,
				GlobalManager.getToken(mBaseActivity), mPaperId);
		GetPaperQuestionResponse response = new GetPaperQuestionResponse();

		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestSavePaper()
	{
		// Reads the question at mIndex - 1; refreshPage disables btn_save while the list is empty,
		// so a click only gets here once questions are loaded.
		SetEFQuestionRequest request = new SetEFQuestionRequest(PaperDetailEntity.class, GlobalManager
				.getToken(mBaseActivity), mPaperId, mQuestions.get(mIndex - 1).getQuestionId() );
		SetEFQuestionResponse response = new SetEFQuestionResponse();

		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void refreshPage()
	{
		View view = null;

		view = findViewById(R.id.btn_save);
		// Before the reply the list is empty, so save stays disabled and the title reads "0/0".
		view.setEnabled(mQuestions.size() != 0);

		TextView tvTitle = (TextView)findViewById(R.id.tv_title);

		// With 10 questions and the third shown, the title reads "3/10".
		tvTitle.setText((mQuestions.size() > 0 ? mIndex : 0) + "/" + mQuestions.size());

		view = findViewById(R.id.ib_pre);
		// The arrows hide at the ends: at mIndex 1 the previous arrow is hidden, and with 10
		// questions at mIndex 10 the next arrow is hidden.
		view.setVisibility(mIndex <= 1 ? View.INVISIBLE : View.VISIBLE);

		view = findViewById(R.id.ib_next);
		view.setVisibility(mIndex >= mQuestions.size() ? View.INVISIBLE : View.VISIBLE);
	}

	private void refreshPageContent()
	{
		ViewPager vp = (ViewPager)findViewById(R.id.vp);
		// A new adapter is built each time the question list is replaced instead of updating the
		// old one.
		SSLCheckPaperAdapter adpater = new SSLCheckPaperAdapter(mBaseActivity);

		adpater.setQuestions(mQuestions, mName ,TYPE_CHECH_PAPER);

		vp.setAdapter(adpater);
	}

	private void moveViewPager(int position, boolean smoothScroll)
	{
		ViewPager vp = (ViewPager)findViewById(R.id.vp);

		vp.setCurrentItem(position, smoothScroll);
	}

	private void prePage()
	{
		// Updates mIndex and the title first, then scrolls; the pager's onPageSelected then sets
		// mIndex again to the same value.
		if( mIndex > 1 )
		{
			mIndex--;

			refreshPage();

			moveViewPager(mIndex - 1, true);
		}
	}

	private void nextPage()
	{
		if( mIndex < mQuestions.size() )
		{
			mIndex++;

			refreshPage();

			moveViewPager(mIndex - 1, true);
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof GetPaperQuestionResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PaperDetailEntity entity = (PaperDetailEntity)response.getBaseEntity();

				if(entity.getCode() == 0)
				{
					// The fetched list replaces the empty one made in the constructor.
					mQuestions = entity.getQuestions();

					refreshPage();
					refreshPageContent();

					// Jumps without animation to the start index taken from the intent.
					moveViewPager(mIndex - 1, false);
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
		else if(response instanceof SetEFQuestionResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PaperDetailEntity entity = (PaperDetailEntity)response.getBaseEntity();

				if(entity.getCode() == 0)
				{
					NormalUtil.showToast(mBaseActivity, R.string.suishenlian_collection_success);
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
}
