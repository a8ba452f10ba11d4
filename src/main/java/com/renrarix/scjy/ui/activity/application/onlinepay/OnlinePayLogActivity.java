/*
 * Shows the user's payment history as a paged list, with the same paging as OnlinePayActivity but
 * a different status filter. requestOnlinePay asks for ten entries at a time filtered by "1,2,3"
 * and tags the reply as type 1; broadcastHttp appends matching replies to mOnlinePays and rebinds
 * the adapter in mode 1. The footer is attached only after a full page, and the scroll listener
 * asks for more only while it is shown, using the last entry's ID as the cursor.
 */
package com.renrarix.scjy.ui.activity.application.onlinepay;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.onlinepay.OnlinePayEntity;
import com.renrarix.scjy.data.entity.onlinepay.OnlinePayListEntity;
import com.renrarix.scjy.http.request.onlinepay.GetPayListRequest;
import com.renrarix.scjy.http.response.onlinepay.GetPayListResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.OnlinePayAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OnlinePayLogActivity extends BaseActivity
{
	private ListView				mListView;
	private View					mFoot;

	private OnlinePayAdapter		mOnlinePayAdapter;

	/**
	 * Set by loadMore and cleared after every type 1 reply, so only one page request is in flight
	 * at a time.
	 */
	private boolean					mLoading;

	private List<OnlinePayEntity>	mOnlinePays		= new ArrayList<OnlinePayEntity>();

	private AbsListView.OnScrollListener	mOnScrollListener	= new AbsListView.OnScrollListener()
														{

															@Override
															public void onScrollStateChanged(AbsListView view, int scrollState)
															{

															}

															@Override
															public void onScroll(AbsListView view, int firstVisibleItem,
																int visibleItemCount, int totalItemCount)
															{
																// Within one row of the end, footer included; once a
																// short page detaches the footer, isShown() is false
																// and paging stops.
																if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
																	&& mFoot.isShown())
																{
																	loadMore();
																}
															}
														};

	private View.OnClickListener	mOnClickListener	= new View.OnClickListener()
														{

															@Override
															public void onClick(View v)
															{
																switch (v.getId())
																{
																	case R.id.btn_back:
																		finish();
																		break;
																}
															}
														};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinepay_log);
		initViews();
		requestOnlinePay("-1");
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		mListView = (ListView) findViewById(R.id.lv);
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mListView.addFooterView(mFoot);
		mListView.setOnScrollListener(mOnScrollListener);
		mOnlinePayAdapter = new OnlinePayAdapter(mBaseActivity);
		mListView.setAdapter(mOnlinePayAdapter);
		// The footer is attached across setAdapter so later add and remove calls work on older
		// Android versions, then removed so the list starts with none.
		mListView.removeFooterView(mFoot);
	}

	private void loadMore()
	{
		// The list is not empty here, since the footer is shown only after a page of at least ten
		// entries was added.
		String maxId = "" + mOnlinePays.get(mOnlinePays.size() - 1).getID();

		if (!mLoading)
		{
			mLoading = true;

			requestOnlinePay(maxId);
		}
	}

	private void requestOnlinePay(String maxId)
	{
		// Only the first page, marked "-1", shows the full-screen loading view.
		if (maxId.equals("-1"))
		{
			showLoadingView();
		}
		GetPayListRequest request = new GetPayListRequest(OnlinePayListEntity.class, GlobalManager.getToken(mBaseActivity),
			maxId, 10, "1,2,3");
		// Type 1 tells these replies from the type 0 replies requested by OnlinePayActivity.
		GetPayListResponse response = new GetPayListResponse(1);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetPayListResponse)
		{
			GetPayListResponse getPayList = (GetPayListResponse) response;
			if (getPayList.getType() == 1)
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					OnlinePayListEntity entity = (OnlinePayListEntity) response.getBaseEntity();
					if (entity.getCode() == 0)
					{
						mOnlinePays.addAll(entity.getPays());
						View v = findViewById(R.id.iv_empty);
						v.setVisibility(mOnlinePays.isEmpty() ? View.VISIBLE : View.INVISIBLE);
						mOnlinePayAdapter.setOnlinePays(mOnlinePays, 1);

						// Removed first so it is never attached twice, then re-added only when
						// this page held ten or more entries.
						mListView.removeFooterView(mFoot);
						if (entity.getPays().size() >= 10)
						{
							mListView.addFooterView(mFoot);
						}
					} else
					{
						NormalUtil.showToast(mBaseActivity, entity.getErrReason());
					}
				} else
				{
					NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				}
				// Cleared after errors too; the footer stays attached after an error, so the next
				// scroll retries the same page.
				dismissLoadingView();
				mLoading = false;
			}
		}
	}
}
