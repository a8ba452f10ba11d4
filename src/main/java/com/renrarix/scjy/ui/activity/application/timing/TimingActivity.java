/*
 * Lists scheduled messages ten per page and deletes them. onCreate requests page 1, and
 * broadcastHttp replaces the list for page 1 or appends later pages, re-adding the footer only
 * after a full page. Scrolling near the end while the footer is shown calls loadMore, which uses
 * mLoading to keep one page request in flight and asks for the page after the one stored in
 * mBaseEntity. A delete request carries the message id in its response object, so the matching
 * entry can be removed locally on success. A successful submit response triggers a reload from
 * page 1.
 */
package com.renrarix.scjy.ui.activity.application.timing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.TimingEntity;
import com.renrarix.scjy.data.entity.TimingListEntity;
import com.renrarix.scjy.http.request.timing.DeleteTimingMessageRequest;
import com.renrarix.scjy.http.request.timing.GetTimingMessageRequest;
import com.renrarix.scjy.http.response.timing.DeleteTimingMessageResponse;
import com.renrarix.scjy.http.response.timing.GetTimingMessageResponse;
import com.renrarix.scjy.http.response.timing.SubmitTimingMessageResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.TimingAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时页面
 */
public class TimingActivity extends BaseActivity
{
	public static final String EXTRA_SENDS = "extra_sends";

	private TimingAdapter mTimingAdapter;
	private List<TimingEntity> mTimings = new ArrayList<TimingEntity>();

	/**
	 * Its presence in the list means more pages may exist, and isShown gates loadMore.
	 */
	private View mFoot;
	private ListView mListView;

	/**
	 * Last successful page result, read by loadMore for the next index. It is null until the first
	 * page arrives, but the footer only appears after one has.
	 */
	private BaseEntity mBaseEntity;
	/**
	 * Set in loadMore and cleared by every page response, whether it succeeds or fails.
	 */
	private boolean mLoading;

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// With ten rows plus the footer, totalItemCount is 11, so loading starts once
			// first+visible reaches 10, when the last row or the footer is on screen.
			if ((firstVisibleItem + visibleItemCount >= totalItemCount - 1) && mFoot.isShown())
			{
				loadMore();
			}
		}
	};

	private TimingAdapter.OnTimingDelListener mOnTimingDelListener = new TimingAdapter.OnTimingDelListener()
	{
		@Override public void OnTimingDelete(TimingEntity timing)
		{
			DelTiming(timing);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			Intent intent;
			switch (v.getId())
			{
				case R.id.btn_back:
					TimingActivity.this.finish();
					break;
				// 查看历史
				case R.id.btn_history:
					intent = new Intent(mBaseActivity, TimingHistoryActivity.class);
					TimingActivity.this.startActivity(intent);
					break;
				// 创建
				case R.id.btn_create:
					intent = new Intent(mBaseActivity, CreateTimingActivity.class);
					intent.putExtra(CreateTimingActivity.EXTRA_TYPE, CreateTimingActivity.TYPE_CREATE);
					TimingActivity.this.startActivity(intent);
					break;
			}
		}
	};

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timing);

		this.initViews();
		this.requestTimings(1);
	}

	private void initViews()
	{
		View v;
		v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.btn_create);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.btn_history);
		v.setOnClickListener(mOnClickListener);

		mListView = (ListView)findViewById(R.id.lv);
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		// Adding and then removing the footer around setAdapter lets older ListViews accept
		// addFooterView later.
		mListView.addFooterView(mFoot);
		mListView.setOnScrollListener(mOnScrollListener);
		mTimingAdapter = new TimingAdapter(mBaseActivity);
		mTimingAdapter.setOnTimingDelListener(mOnTimingDelListener);
		mListView.setAdapter(mTimingAdapter);
		mListView.removeFooterView(mFoot);
	}

	private void requestTimings(int pageIndex)
	{
		this.showLoadingView();
		// Page size 10; page indexes start at 1.
		GetTimingMessageRequest request = new GetTimingMessageRequest(TimingListEntity.class, GlobalManager.getToken(mBaseActivity), 10, pageIndex);
		GetTimingMessageResponse response = new GetTimingMessageResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void DelTiming(TimingEntity timing)
	{
		this.showLoadingView();
		DeleteTimingMessageRequest request = new DeleteTimingMessageRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), timing.getID());
		// The response keeps the id so broadcastHttp knows which local entry to drop.
		DeleteTimingMessageResponse response = new DeleteTimingMessageResponse(timing.getID());

		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void deleteTiming(int messageId)
	{
		// The break stops iteration right after remove, avoiding ConcurrentModificationException.
		for (TimingEntity t : mTimings)
		{
			if (t.getID() == messageId)
			{
				mTimings.remove(t);
				break;
			}
		}
	}

	@Override protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetTimingMessageResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				TimingListEntity timingListEntity = (TimingListEntity)response.getBaseEntity();
				if (timingListEntity.getCode() == 0)
				{
					mBaseEntity = timingListEntity;
					// Page 1 replaces the list, covering the first load and the reload after a
					// submit.
					if (timingListEntity.getPageIndex() == 1)
					{
						mTimings.clear();
					}
					mTimings.addAll(timingListEntity.getTimings());

					View v = findViewById(R.id.iv_empty);
					v.setVisibility(mTimings.isEmpty() ? View.VISIBLE : View.INVISIBLE);

					mTimingAdapter.setTimings(mTimings, 0);
					mListView.removeFooterView(mFoot);
					// A short page ends paging: 10 of 10 items re-adds the footer, while 7 leaves
					// it off.
					if (timingListEntity.getTimings().size() >= timingListEntity.getPageSize())
					{
						mListView.addFooterView(mFoot);
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, timingListEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			this.dismissLoadingView();
			mLoading = false;
		}
		else if (response instanceof DeleteTimingMessageResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					DeleteTimingMessageResponse detTimingResponse = (DeleteTimingMessageResponse)response;
					deleteTiming(detTimingResponse.getTimingId());
					// After removing the entry, the list is refreshed and the empty indicator is
					// updated to match.
					mTimingAdapter.notifyDataSetChanged();

					View v = findViewById(R.id.iv_empty);
					v.setVisibility(mTimings.isEmpty() ? View.VISIBLE : View.INVISIBLE);

					NormalUtil.showToast(mBaseActivity, R.string.timing_delete_success);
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
			this.dismissLoadingView();
		}
		else if (response instanceof SubmitTimingMessageResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					// A new message was created, so the list is reloaded from page 1.
					requestTimings(1);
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
			this.dismissLoadingView();
		}
	}

	private void loadMore()
	{
		// Ignores repeated scroll callbacks while a page request is pending.
		if (!mLoading)
		{
			mLoading = true;
			requestTimings(mBaseEntity.getPageIndex() + 1);
		}
	}
}
