/*
 * Shows the user's timing message history as a list loaded ten rows per page, and lets single rows
 * be deleted. Every network call goes out through HttpManager, and its result comes back in
 * broadcastHttp, where the response class tells the two replies apart. A page-1 result replaces
 * the list and later pages append to it. A footer left at the end of the list after a full page is
 * what lets scrolling ask for the next page. The scroll listener, loadMore and the result handler
 * share mLoading and the last page entity mBaseEntity.
 */
package com.renrarix.scjy.ui.activity.application.timing;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.TimingEntity;
import com.renrarix.scjy.data.entity.TimingListEntity;
import com.renrarix.scjy.http.request.timing.DeleteTimingMessageHistoryRequest;
import com.renrarix.scjy.http.request.timing.GetTimingMessageHistoryRequest;
import com.renrarix.scjy.http.response.timing.DeleteTimingMessageHistoryResponse;
import com.renrarix.scjy.http.response.timing.GetTimingMessageHistoryResponse;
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

public class TimingHistoryActivity extends BaseActivity {

	public static final String EXTRA_SENDS = "extra_sends";

	public static final int TYPE_TIMING = 0;
	public static final int TYPE_TIMING_HISTORY = 1;

	/**
	 * Backing list handed to the adapter; it is changed in place, so the adapter must be told
	 * after each change.
	 */
	private List<TimingEntity> mTimings = new ArrayList<TimingEntity>();
	private TimingAdapter mTimingAdapter;

	private View mFoot;
	private ListView mListView;
	/**
	 * Last successfully loaded page; loadMore reads its page index to pick the next page to
	 * request.
	 */
	private BaseEntity mBaseEntity;

	/**
	 * True while a load-more request is in flight, so repeated scroll events do not send duplicate
	 * page requests; broadcastHttp clears it whatever the outcome.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timing_history);

		initViews();

		requestTimingHistorys(1);
	}

	private void initViews() {
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		mListView = (ListView) findViewById(R.id.lv);
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		// The footer is added before setAdapter and removed right after, because older Android
		// releases accept addFooterView only before an adapter is set; this lets broadcastHttp
		// attach it again later.
		mListView.addFooterView(mFoot);
		mListView.setOnScrollListener(mOnScrollListener);
		mTimingAdapter = new TimingAdapter(mBaseActivity);
		mTimingAdapter.setOnTimingDelListener(mOnTimingDelListener);
		mListView.setAdapter(mTimingAdapter);
		mListView.removeFooterView(mFoot);
	}

	private void requestTimingHistorys(int pageIndex) {
		showLoadingView();
		// Page size is fixed at 10; the entity class tells the request how to parse the reply.
		GetTimingMessageHistoryRequest request = new GetTimingMessageHistoryRequest(TimingListEntity.class, GlobalManager.getToken(mBaseActivity),
				10, pageIndex);
		GetTimingMessageHistoryResponse response = new GetTimingMessageHistoryResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void DelTimingHistorys(TimingEntity timings) {
		showLoadingView();
		DeleteTimingMessageHistoryRequest request = new DeleteTimingMessageHistoryRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
				timings.getID());
		// The response carries the row ID so the handler can remove the matching row once the
		// server confirms.
		DeleteTimingMessageHistoryResponse response = new DeleteTimingMessageHistoryResponse(timings.getID());
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void deleteTiming(int timingId) {
		for (TimingEntity timing : mTimings) {
			if (timing.getID() == timingId) {
				// Stops at the first match, because continuing the for-each loop after remove
				// would throw ConcurrentModificationException; an ID with no match leaves the list
				// unchanged.
				mTimings.remove(timing);
				break;
			}
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetTimingMessageHistoryResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				TimingListEntity entity = (TimingListEntity) response.getBaseEntity();
				if (entity.getCode() == 0) {
					mBaseEntity = entity;
					// Page 1 replaces the list, as on the first load; any other page appends.
					if (entity.getPageIndex() == 1) {
						mTimings.clear();
					}
					mTimings.addAll(entity.getTimings());
					View v = findViewById(R.id.rl_empty);
					v.setVisibility(mTimings.isEmpty() ? View.VISIBLE : View.INVISIBLE);
					mTimingAdapter.setTimings(mTimings, TYPE_TIMING_HISTORY);
					mListView.removeFooterView(mFoot);
					// The footer comes back only if the page was full: with a page size of 10, 10
					// rows re-add it so scrolling can fetch page 2, while 7 rows leave it off and
					// paging stops.
					if (entity.getTimings().size() >= entity.getPageSize()) {
						mListView.addFooterView(mFoot);
					}
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			// Reset on success and on both failure paths, so the loading view never stays up and a
			// failed page can be retried by scrolling again.
			dismissLoadingView();
			mLoading = false;
		} else if (response instanceof DeleteTimingMessageHistoryResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					DeleteTimingMessageHistoryResponse delTiming = (DeleteTimingMessageHistoryResponse) response;
					deleteTiming(delTiming.getTimingId());
					mTimingAdapter.notifyDataSetChanged();
					View v = findViewById(R.id.rl_empty);
					v.setVisibility(mTimings.isEmpty() ? View.VISIBLE : View.INVISIBLE);
					NormalUtil.showToast(mBaseActivity, R.string.timing_delete_success);
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
	}

	private void loadMore() {
		if (!mLoading) {
			mLoading = true;
			// mBaseEntity is set by now, because the footer that leads here is only added after a
			// successful page.
			requestTimingHistorys(mBaseEntity.getPageIndex() + 1);
		}
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires when the last visible row is within one of the end; e.g. 11 items (10 rows
			// plus footer), first 3 and 7 visible gives 10 >= 10. isShown is true only while the
			// footer is attached, which means after a full page.
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
				if (mFoot.isShown()) {
					loadMore();
				}
			}
		}
	};

	private TimingAdapter.OnTimingDelListener mOnTimingDelListener = new TimingAdapter.OnTimingDelListener() {

		@Override
		public void OnTimingDelete(TimingEntity timings) {
			DelTimingHistorys(timings);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
