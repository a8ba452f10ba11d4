/*
 * Shows the message history of one SP passed in as a serialized extra, loading more batches as the
 * user scrolls. requestHistory sends the server id of the last loaded message as a cursor,
 * starting from 0, and broadcastHttp appends each batch and decides whether the loading footer
 * comes back. mLoading is set by the scroll listener and cleared when a history response arrives,
 * so one batch is requested at a time. A successful unfollow response for this same SP closes the
 * screen.
 */
package com.renrarix.scjy.ui.activity.application.sp;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.sp.SpEntity;
import com.renrarix.scjy.data.entity.sp.SpMsgEntity;
import com.renrarix.scjy.data.entity.sp.SpMsgListEntity;
import com.renrarix.scjy.http.request.sp.GetMsgHistoryRequest;
import com.renrarix.scjy.http.response.sp.GetMsgHistoryResponse;
import com.renrarix.scjy.http.response.sp.NoFollowResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.SpHistoryAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * SP聊天记录
 * 
 */
public class SpHistoryActivity extends BaseActivity
{
	public static final String EXTRA_SP = "extra_sp";

	private SpEntity mSpEntity;
	private List<SpMsgEntity> mSpMsgCells = new ArrayList<SpMsgEntity>();

	private ListView mListView;
	private View mFoot;

	private SpHistoryAdapter mSpHistoryAdapter;

	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sp_history);

		initDatas();
		initViews();

		requestHistory();
	}

	private void initDatas()
	{
		// Must be present, since requestHistory reads its number id for every request.
		mSpEntity = (SpEntity) getIntent().getSerializableExtra(EXTRA_SP);
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		mListView = (ListView) findViewById(R.id.lv);

		// Added before setAdapter and removed right after, so the list can take this footer again
		// later; it stays hidden until a batch arrives.
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mListView.addFooterView(mFoot);
		mListView.setOnScrollListener(mOnScrollListener);
		mSpHistoryAdapter = new SpHistoryAdapter(this);
		mListView.setAdapter(mSpHistoryAdapter);
		mListView.removeFooterView(mFoot);
	}

	private void requestHistory()
	{
		int svrMessageId = 0;
		// The loading view appears only for the first batch; later batches show the footer
		// instead.
		if (mSpMsgCells.size() <= 0)
		{
			showLoadingView();
		}
		else
		{
			// The cursor is the server id of the last message in the list, so each request
			// continues from that message.
			svrMessageId = mSpMsgCells.get(mSpMsgCells.size() - 1).getSvrMessageId();
		}

		GetMsgHistoryRequest request = new GetMsgHistoryRequest(SpMsgListEntity.class, GlobalManager.getToken(mBaseActivity), svrMessageId,
				mSpEntity.getSvrNumberId());

		GetMsgHistoryResponse response = new GetMsgHistoryResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetMsgHistoryResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				SpMsgListEntity spMsgListEntity = (SpMsgListEntity) response.getBaseEntity();
				if (spMsgListEntity.getCode() == 0)
				{
					// Batches are only appended, never cleared, because each request continues
					// from the last id.
					mSpMsgCells.addAll(spMsgListEntity.getSpMsgCells());

					View v = findViewById(R.id.iv_empty);
					v.setVisibility(mSpMsgCells.size() > 0 ? View.INVISIBLE : View.VISIBLE);
					mSpHistoryAdapter.setSpMsgCells(mSpMsgCells);
					mListView.removeFooterView(mFoot);
					// A non-empty batch brings the loading footer back; an empty one shows the
					// separate item_ssl_foot footer instead, and with mFoot gone scrolling stops
					// requesting.
					if (spMsgListEntity.getSpMsgCells().size() > 0)
					{
						mListView.addFooterView(mFoot);
					}
					else
					{
						View foot = mLayoutInflater.inflate(R.layout.item_ssl_foot, null);
						mListView.addFooterView(foot);
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, spMsgListEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			// Runs after errors too, so a failed batch can be retried by scrolling.
			dismissLoadingView();
			mLoading = false;
		}
		else if (response instanceof NoFollowResponse)
		{
			NoFollowResponse noFollowResponse = (NoFollowResponse) response;
			// Only a successful unfollow (code 0) of this same SP closes the screen; other
			// unfollow responses are ignored.
			if (mSpEntity.getSvrNumberId() == noFollowResponse.getSpEntity().getSvrNumberId()
					&& response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					finish();
				}
			}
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
			// Fires near the end, e.g. first item 5 with 6 visible of 12 gives 11 >= 11; the
			// mLoading check stops a second request while one is pending.
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mFoot.isShown() && !mLoading)
			{
				mLoading = true;
				requestHistory();
			}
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
				{
					finish();
					break;
				}
				default:
				{
					break;
				}
			}
		}
	};

}
