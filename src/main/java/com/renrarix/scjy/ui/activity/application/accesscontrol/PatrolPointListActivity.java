/*
 * Shows a paged list of patrol points. getPatrolPoint sends the id of the last loaded point as a
 * cursor, or 0 to reload from the start. mLoading keeps this to one request at a time.
 * broadcastHttp clears the list when the cursor was 0 and appends the new page. It shows the
 * footer again only when the page held at least 10 points; while the footer is shown, scrolling
 * near the end loads the next page. A successful add or update response triggers a full reload.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.PatrolPointEntity;
import com.renrarix.scjy.data.entity.accesscontrol.PatrolPointListEntity;
import com.renrarix.scjy.http.request.accesscontrol.GetPatrolPointListRequest;
import com.renrarix.scjy.http.response.accesscontrol.AddPatrolPointResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetPatrolPointListResponse;
import com.renrarix.scjy.http.response.accesscontrol.UpdatePatrolPointResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.PatrolPointAdapter;
import com.renrarix.scjy.ui.widget.PullToRefreshBaseView;
import com.renrarix.scjy.ui.widget.PullToRefreshListView;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡更点列表
 */
public class PatrolPointListActivity extends BaseActivity
{
	/**
	 * Grows page by page; the same list instance is handed to the adapter after every page.
	 */
	private List<PatrolPointEntity> mPatrolPoints = new ArrayList<PatrolPointEntity>();
	private ListView mListView;
	/**
	 * The footer's presence means more pages may exist. onScroll loads the next page only while it
	 * is shown.
	 */
	private View mFoot;
	/**
	 * Set when a request starts and cleared only when a list response is handled, so extra scroll
	 * or refresh events are ignored in between.
	 */
	private boolean mLoading;
	private PatrolPointAdapter mPatrolPointAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_list);
		initViews();
		// Calls the refresh listener directly, so the first load shows the same refreshing
		// indicator as a pull.
		mOnRefreshListener.onRefresh();

	}

	/**
	 * 初始化视图
	 */
	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.btn_add);
		v.setOnClickListener(mOnClickListener);
		PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
		ptrl.setOnRefreshListener(mOnRefreshListener);
		mListView = ptrl.getRefreshableView();

		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		// The footer is added before setAdapter and then removed. Some platform versions only
		// accept footers added before the adapter is set, and adding it first lets later
		// addFooterView calls work there.
		mListView.addFooterView(mFoot);
		mListView.setOnScrollListener(mOnScrollListener);
		mPatrolPointAdapter = new PatrolPointAdapter(mBaseActivity);
		mListView.setAdapter(mPatrolPointAdapter);
		mListView.removeFooterView(mFoot);

	}

	// 获取巡更点列表
	private void getPatrolPoint(boolean refresh)
	{

		if (!mLoading)
		{
			mLoading = true;
			long patrolId = 0;
			// When paging, the cursor is the id of the last loaded point. A refresh or an empty
			// list uses 0.
			if (mPatrolPoints != null && mPatrolPoints.size() > 0 && !refresh)
			{
				patrolId = mPatrolPoints.get(mPatrolPoints.size() - 1).getPatrolID();
				// Removing before adding keeps exactly one footer visible during the page load.
				mListView.removeFooterView(mFoot);
				mListView.addFooterView(mFoot);
			}
			else
			{
				mListView.removeFooterView(mFoot);
			}
			GetPatrolPointListRequest request = new GetPatrolPointListRequest(PatrolPointListEntity.class, GlobalManager.getToken(mBaseActivity), patrolId);
			// The response keeps the cursor, so broadcastHttp can tell a reload (0) from a next
			// page.
			GetPatrolPointListResponse response = new GetPatrolPointListResponse(patrolId);
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Fires when the last visible row is within one of the end, for example 5 + 6 >= 12 -
			// 1.
			if (((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) && mFoot.isShown())
			{
				getPatrolPoint(false);
			}
		}
	};

	private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
			ptrl.setRefreshingInternal(true);
			getPatrolPoint(true);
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
					finish();
					break;

				case R.id.btn_add:
					Intent intent = new Intent(mBaseActivity, AddPatrolActivity.class);
					startActivity(intent);
					break;
			}
		}
	};

	@Override
	protected void broadcastHttp(HttpResponse response)
	{

		if (response instanceof GetPatrolPointListResponse)
		{
			GetPatrolPointListResponse getPatrolPointListResponse = (GetPatrolPointListResponse) response;
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PatrolPointListEntity entity = (PatrolPointListEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					List<PatrolPointEntity> list = entity.getPatrolPoints();
					// A cursor of 0 means a full reload, so the old points are discarded before
					// the new page is added.
					if (getPatrolPointListResponse.getPatrolId() == 0)
					{
						mPatrolPoints.clear();
					}
					mPatrolPoints.addAll(list);
					mPatrolPointAdapter.setmPatrols(mPatrolPoints);
					mListView.removeFooterView(mFoot);
					// A page with fewer than 10 points is treated as the last one, so the footer
					// stays removed and paging stops.
					if (entity.getPatrolPoints().size() >= 10)
					{
						mListView.addFooterView(mFoot);
					}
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
			// Cleared on every outcome, so a failed load does not block later refreshes or page
			// loads.
			mLoading = false;
			PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
			ptrl.onRefreshComplete();
		}
		else if (response instanceof AddPatrolPointResponse || response instanceof UpdatePatrolPointResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
					ptrl.setRefreshingInternal(true);
					getPatrolPoint(true);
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
		}
	}
}
