/*
 * Pages through a user's collected or wrong questions for one course, fetching them from the
 * server in batches and letting the user delete the shown one. mQuestions holds what has been
 * fetched so far, mTotalPage the count known to exist, and mIndex the 1-based shown question. The
 * arrows, the pager and edge drags all move mIndex, and stepping past the last fetched question
 * asks for more after that question's EF id. Replies arrive in broadcastHttp, which ignores those
 * tagged with another type, appends or removes questions, rebuilds the adapter and moves the
 * pager. mGettingQue and mDeling keep at most one fetch and one delete in flight.
 */
package com.renrarix.scjy.ui.activity.application.suishenlian;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.PaperDetailEntity;
import com.renrarix.scjy.data.entity.ssl.QuestionEntity;
import com.renrarix.scjy.http.request.ssl.DelEFQuestionRequest;
import com.renrarix.scjy.http.request.ssl.GetEFQuestionRequest;
import com.renrarix.scjy.http.response.ssl.DelEFQuestionResponse;
import com.renrarix.scjy.http.response.ssl.GetEFQuestionResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.SSLCheckPaperAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ErrFavActivity extends BaseActivity
{
	public final static String EXTRA_TYPE = "extra_type";
	public final static String EXTRA_COURSE_ID = "extra_course_id";

	public final static int TYPE_COLLECTS = 0;		//收藏
	public final static int TYPE_ERRS = 1;			//错题

	private int mType;								//类型：0：收藏，1：错题
	private long mCourseID;							//课程ID

	/**
	 * EF id of the question last sent for deletion.
	 */
	private long mEFId;
	/**
	 * Set when a delete starts and cleared when its reply of the same type arrives.
	 */
	private boolean mDeling;
	/**
	 * Set when a fetch starts and cleared when its reply of the same type arrives.
	 */
	private boolean mGettingQue;
	private ViewPager mViewPager;
	private SSLCheckPaperAdapter mAdapter;

	/**
	 * Stays 1-based; mTotalPage is 0 until the first reply.
	 */
	private int mIndex = 1;
	private int mTotalPage = 0;

	/**
	 * Handed to each GetEFQuestionResponse and then replaced by the entity of the reply.
	 */
	private PaperDetailEntity mPaper = new PaperDetailEntity();
	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssl_errfav);

		initDatas();
		initViews();

		// Offset 0: the first load does not advance mIndex.
		requestGetEFQuestion(0);
	}

	private void initDatas()
	{
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_COLLECTS);
		mCourseID = getIntent().getLongExtra(EXTRA_COURSE_ID, 0);
	}

	private void initViews()
	{
		View view = null;

		view = findViewById(R.id.btn_back);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.btn_delete);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.ib_pre);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.ib_next);
		view.setOnClickListener(mOnClickListener);

		mViewPager = (ViewPager)findViewById(R.id.vp);
		mAdapter = new SSLCheckPaperAdapter(mBaseActivity);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);

		TextView tvEmpty = (TextView)findViewById(R.id.tv_empty);
		tvEmpty.setText(mType == TYPE_COLLECTS ? R.string.suishenlian_collections_empty
				: R.string.suishenlian_err_empty);

		ImageView ivEmpty = (ImageView)findViewById(R.id.iv_empty);
		ivEmpty.setBackgroundResource(mType == TYPE_COLLECTS ? R.drawable.ic_ssl_collections_empty
				: R.drawable.ic_ssl_err_empty);
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		// mStart is true while the pager is being dragged or settling; mPositionOffset keeps the
		// last non-zero scroll fraction seen during that gesture.
		private boolean mStart = false;
		private float mPositionOffset = 0;

		@Override
		public void onPageSelected(int position)
		{
			mIndex = position + 1;

			refreshPage();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			if(mStart && positionOffset != 0)
			{
				mPositionOffset = positionOffset;// 记录滑动过程中的百分比
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// When the pager goes idle with no offset recorded, the drag never moved a page, which
			// happens when pulling past the first or last page; that pull is turned into prePage
			// or nextPage.
			mStart = state == ViewPager.SCROLL_STATE_IDLE ? false : true;// 是否正在滑动
			if(!mStart)
			{
				if(mPositionOffset == 0)
				{// 在边缘滑动但页面未移动，视为翻页请求
					// With a single page both checks hold, so both methods are called and their
					// own guards decide.
					if(mViewPager.getCurrentItem() <= 0)
					{
						prePage();
					}
					if(mViewPager.getCurrentItem() >= mAdapter.getCount() - 1)
					{
						nextPage();
					}
				}

				// Reset so the next gesture starts from zero.
				mPositionOffset = 0;
			}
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
				case R.id.ib_pre:
					prePage();
					break;
				case R.id.ib_next:
					nextPage();
					break;
				case R.id.btn_delete:
					requestDelPage();
					break;
			}
		}
	};

	private void prePage()
	{
		if( mIndex > 1 )
		{
			mIndex--;

			refreshPage();

			// The pager is only moved when it has pages.
			if( mQuestions.size() != 0 )
				moveViewPager(mIndex - 1, true);
		}
	}

	private void nextPage()
	{
		if( mIndex < mTotalPage )
		{
			// At the end of the fetched list while the server has more: fetch with offset 1, so
			// mIndex moves forward by one only after the new batch arrives.
			if( mIndex >= mQuestions.size() )
			{
				requestGetEFQuestion(1);
			}
			else
			{
				mIndex++;

				refreshPage();

				if( mQuestions.size() != 0 )
					moveViewPager(mIndex - 1, true);
			}
		}
	}

	private void moveViewPager(int position, boolean smoothScroll)
	{
		ViewPager vp = (ViewPager)findViewById(R.id.vp);

		vp.setCurrentItem(position, smoothScroll);
	}

	private void refreshPage()
	{
		View view = null;

		ImageButton btnDel = (ImageButton)findViewById(R.id.btn_delete);
		btnDel.setEnabled(mQuestions.size() != 0);

		TextView tvTitle = (TextView)findViewById(R.id.tv_title);

		tvTitle.setText((mQuestions.size() > 0 ? mIndex : 0) + "/" + mTotalPage);

		view = findViewById(R.id.ib_pre);
		view.setVisibility(mIndex <= 1 ? View.INVISIBLE : View.VISIBLE);

		view = findViewById(R.id.ib_next);
		view.setVisibility(mIndex >= mTotalPage ? View.INVISIBLE : View.VISIBLE);

		view = findViewById(R.id.rl_empty);
		view.setVisibility(mQuestions.size() > 0 ? View.INVISIBLE : View.VISIBLE);
	}

	private void requestGetEFQuestion(int indexOffset)
	{
		if( !mGettingQue )
		{
			mGettingQue = true;

			showLoadingView();

			// Server type code: 2 for collections, 1 for errors, and 2 if mType is neither.
			int type = 2;
			long EFID = 0;

			if( mType == TYPE_COLLECTS )
			{
				type = 0x02;
			}
			else if( mType == TYPE_ERRS )
			{
				type = 0x01;
			}

			// EFID stays 0 on the first load; from nextPage mIndex equals mQuestions.size(), so
			// this is the last fetched question, from which the next batch continues.
			if( mQuestions.size() > 0 )
			{
				EFID = mQuestions.get(mIndex - 1).getEFId();
			}

			GetEFQuestionRequest request = new GetEFQuestionRequest(PaperDetailEntity.class, GlobalManager
					.getToken(mBaseActivity), mCourseID, type, EFID, 10);
			// The response carries the type, the paper entity and the offset so the reply can be
			// matched and applied.
			GetEFQuestionResponse response = new GetEFQuestionResponse(mType, mPaper, indexOffset);

			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	private void requestDelPage()
	{
		if( !mDeling )
		{
			mDeling = true;

			showLoadingView();

			if( mQuestions.size() != 0 )
				mEFId = mQuestions.get(mIndex - 1).getEFId();

			DelEFQuestionRequest request = new DelEFQuestionRequest(BaseEntity.class, GlobalManager
					.getToken(mBaseActivity), mEFId);
			// The response carries the type, the EF id and the index, so the reply can remove the
			// question by id.
			DelEFQuestionResponse response = new DelEFQuestionResponse(mType, mEFId, mIndex);

			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof GetEFQuestionResponse)
		{
			GetEFQuestionResponse getResponse = (GetEFQuestionResponse)response;

			// Replies whose type differs from this screen's are ignored, leaving mGettingQue set
			// and the loading view shown.
			if( getResponse.getType() == mType )
			{
				if(response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					mPaper = (PaperDetailEntity)response.getBaseEntity();

					if(mPaper.getCode() == 0)
					{
						int value = getResponse.getIndexOffset();

						mIndex += value;
						mIndex = (mIndex <= 0 && mPaper.getTotal() > 0) ? 1 : mIndex;//the init index is 0, but mIndex should start 1 if has question

						// Computed before addAll: with 10 questions held and a reply total of 15,
						// mTotalPage becomes 25.
						mTotalPage = mQuestions.size() + mPaper.getTotal();

						mQuestions.addAll(mPaper.getQuestions());

						refreshPage();

						mAdapter = new SSLCheckPaperAdapter(mBaseActivity);
						mViewPager.setAdapter(mAdapter);
						mAdapter.setQuestions(mQuestions, null, mType);

						// From nextPage at mIndex 10 with offset 1, mIndex becomes 11 and the
						// pager jumps to position 10, the first question of the new batch.
						moveViewPager(mIndex - 1, false);
					}
					else
					{
						NormalUtil.showToast(mBaseActivity, mPaper.getErrReason());
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				}

				mGettingQue = false;

				dismissLoadingView();
			}
		}
		else if(response instanceof DelEFQuestionResponse)
		{
			DelEFQuestionResponse delResponse = (DelEFQuestionResponse)response;

			if( delResponse.getType() == mType )
			{
				if(response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					BaseEntity baseEntity = response.getBaseEntity();

					if(baseEntity.getCode() == 0)
					{
						// Removes the first question with the deleted EF id and stops at once, so
						// the loop never iterates after changing the list.
						for(QuestionEntity question : mQuestions)
						{
							if( question.getEFId() == delResponse.getID() )
							{
								mQuestions.remove(question);

								mTotalPage--;

								break;
							}
						}

						NormalUtil.showToast(mBaseActivity, R.string.ssx_del_success);

						boolean reloadPage = false;
						// If the deleted question was the last one held, step back; with 5 held
						// and mIndex 5, removal leaves 4 and mIndex becomes 4.
						if( mIndex > mQuestions.size() )
						{
							mIndex--;

							reloadPage = true;
						}

						refreshPage();

						mAdapter = new SSLCheckPaperAdapter(mBaseActivity);
						mViewPager.setAdapter(mAdapter);
						mAdapter.setQuestions(mQuestions, null, mType);

						moveViewPager(mIndex - 1, false);

						// After that step back, when the server still has more than is held,
						// nextPage finds mIndex at the end of the list and fetches the next batch.
						if( reloadPage && mIndex < mTotalPage )
						{
							nextPage();
						}
					}
					else
					{
						NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				}

				// Cleared only for replies of this screen's type.
				mDeling = false;

				dismissLoadingView();
			}
		}
	}
}
