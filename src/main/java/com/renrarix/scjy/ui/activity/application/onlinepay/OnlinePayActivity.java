/*
 * Shows the user's outstanding online payments as a paged list and keeps it in step with payments
 * completed on the details screen. requestOnlinePay asks the server for ten entries at a time with
 * the status filter "0,4", and broadcastHttp appends each matching reply to mOnlinePays and
 * rebinds the adapter. The footer view also marks whether more pages exist: it is attached only
 * after a full page of ten, and the scroll listener asks for the next page only while it is shown,
 * paging from the ID of the last entry held. A RESULT_OK returned under REQUEST_PAY removes the
 * paid entry from the list.
 */
package com.renrarix.scjy.ui.activity.application.onlinepay;

import android.content.Intent;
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

public class OnlinePayActivity extends BaseActivity
{
	/**
	 * Request code checked in onActivityResult; a returned entity is removed from the list only
	 * when the result arrives under this code.
	 */
	public static final int			REQUEST_PAY						= 1;

	private ListView				mListView;
	private View					mFoot;

	private OnlinePayAdapter		mOnlinePayAdapter;

	/**
	 * Set by loadMore and cleared when a type 0 list reply arrives, so a burst of scroll events
	 * sends at most one page request at a time.
	 */
	private boolean					mLoading;

	/**
	 * Every entry received so far, in arrival order; the last element's ID is the cursor sent with
	 * the next page request.
	 */
	private List<OnlinePayEntity>	mOnlinePays						= new ArrayList<OnlinePayEntity>();

	private AbsListView.OnScrollListener	mOnScrollListener		= new AbsListView.OnScrollListener()
																	{

																		@Override
																		public void onScrollStateChanged(AbsListView view,
																			int scrollState)
																		{

																		}

																		@Override
																		public void onScroll(AbsListView view, int firstVisibleItem,
																			int visibleItemCount, int totalItemCount)
																		{
																			// True when the last visible row is within one row
																			// of the end, footer included. Example: first 5,
																			// visible 6, total 12 gives 11 >= 11. After a short
																			// page the footer is detached, isShown() is false,
																			// and no further request goes out.
																			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mFoot.isShown())
																			{
																				loadMore();
																			}
																		}
																	};

	private View.OnClickListener	mOnClickListener				= new View.OnClickListener()
																	{

																		@Override
																		public void onClick(View v)
																		{
																			switch (v.getId())
																			{
																				case R.id.btn_back:
																					finish();
																					break;
																				case R.id.btn_history:
																					Intent intent = new Intent(mBaseActivity,
																						OnlinePayLogActivity.class);
																					startActivity(intent);
																					break;
																			}
																		}
																	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinepay);
		initViews();
		requestOnlinePay("-1");
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_history);
		v.setOnClickListener(mOnClickListener);

		mListView = (ListView) findViewById(R.id.lv);
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mListView.addFooterView(mFoot);
		mListView.setOnScrollListener(mOnScrollListener);
		mOnlinePayAdapter = new OnlinePayAdapter(mBaseActivity);
		mListView.setAdapter(mOnlinePayAdapter);
		// On older Android versions addFooterView works only if a footer was present when
		// setAdapter ran; adding it before and removing it after keeps the later add and remove
		// calls in broadcastHttp working while the list starts with no footer.
		mListView.removeFooterView(mFoot);
	}

	private void loadMore()
	{
		// The list is not empty here, because loadMore runs only while the footer is shown and the
		// footer is attached only after a page of at least ten entries was added.
		String maxId = "" + mOnlinePays.get(mOnlinePays.size() - 1).getID();

		if (!mLoading)
		{
			mLoading = true;

			requestOnlinePay(maxId);
		}
	}

	private void requestOnlinePay(String maxId)
	{
		// "-1" marks the first page, and only that request shows the full-screen loading view;
		// later pages load behind the footer.
		if (maxId.equals("-1"))
		{
			showLoadingView();
		}
		GetPayListRequest request = new GetPayListRequest(OnlinePayListEntity.class, GlobalManager.getToken(mBaseActivity),
			maxId, 10, "0,4");
		// Type 0 lets broadcastHttp tell these replies from other GetPayListResponse instances,
		// such as the type 1 replies sent for OnlinePayLogActivity.
		GetPayListResponse response = new GetPayListResponse(0);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode)
		{
			case RESULT_OK:
				switch (requestCode)
				{
					case REQUEST_PAY:
						OnlinePayEntity entity = (OnlinePayEntity) data.getSerializableExtra(OnlinePayDetailsActivity.EXTRA_ENTITY);
						for (int i = 0; i < mOnlinePays.size(); i++)
						{
							// Matches by order ID and removes only the first hit; the empty image
							// and the adapter are refreshed even when nothing matched.
							if (mOnlinePays.get(i).getOrderId().equals(entity.getOrderId()))
							{
								mOnlinePays.remove(i);
								break;
							}
						}
						View v = findViewById(R.id.iv_empty);
						v.setVisibility(mOnlinePays.isEmpty() ? View.VISIBLE : View.INVISIBLE);
						mOnlinePayAdapter.setOnlinePays(mOnlinePays, 0);
						break;
				}
				break;
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetPayListResponse)
		{
			GetPayListResponse getPayList = (GetPayListResponse) response;
			if (getPayList.getType() == 0)
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					OnlinePayListEntity entity = (OnlinePayListEntity) response.getBaseEntity();
					if (entity.getCode() == 0)
					{
						mOnlinePays.addAll(entity.getPays());

						View v = findViewById(R.id.iv_empty);
						v.setVisibility(mOnlinePays.isEmpty() ? View.VISIBLE : View.INVISIBLE);
						mOnlinePayAdapter.setOnlinePays(mOnlinePays, 0);

						// The footer is removed first so it is never attached twice, then re-added
						// only for a full page. Example: a page of 10 re-attaches it and keeps
						// paging open; a page of 7 leaves it off and paging stops.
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
				// Runs after success and after either kind of error. Because the footer is left
				// attached on an error, clearing mLoading lets the next scroll retry the same
				// page.
				dismissLoadingView();
				mLoading = false;
			}
		}
	}
}
