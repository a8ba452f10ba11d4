/*
 * Shows the posts a user has favorited for the class passed in the intent, as a paged list that
 * grows on scroll and lets the user delete entries. Both requests go through HttpManager, and
 * their results come back in broadcastHttp. onCreate requests the first page with maxId -1. Each
 * later page asks for 10 items with the last loaded id as its cursor. The footer view serves as a
 * "more pages" marker, and mLoading stops page requests from overlapping. A delete needs
 * confirmation, and the local entry is removed only after the server reports success.
 */
package com.renrarix.scjy.ui.activity.application.gradezone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.gradezone.GZClassEntity;
import com.renrarix.scjy.data.entity.gradezone.GZNewEntity;
import com.renrarix.scjy.data.entity.gradezone.GZNewListEntity;
import com.renrarix.scjy.http.request.gradezone.DeleteFavoriteBlogRequest;
import com.renrarix.scjy.http.request.gradezone.GetFavoriteBlogsRequest;
import com.renrarix.scjy.http.response.gradezone.DeleteFavoriteBlogResponse;
import com.renrarix.scjy.http.response.gradezone.GetFavoriteBlogsResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.GZFavoriteAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 班空间收藏列表界面
 */
public class GZFavoritesActivity extends BaseActivity
{
	public static final String EXTRA_CLASS = "extra_class";

	private ListView mListView;
	private View mFootView;

	private GZFavoriteAdapter mGZFavoriteAdapter;

	private GZClassEntity mSelectClass;

	/**
	 * Set by loadMore and cleared after every favorites-list response, whether it succeeds or
	 * fails, so at most one later page is requested at a time.
	 */
	private boolean mLoading;

	/**
	 * Holds every loaded page in order, and its last element's id is the cursor for the next page.
	 */
	private List<GZNewEntity> mGZNewList = new ArrayList<GZNewEntity>();

	private GZFavoriteAdapter.DelListener mDelListener = new GZFavoriteAdapter.DelListener()
	{

		@Override
		public void onClickAvatar(GZNewEntity gzNew)
		{
			// Opens the poster's home page, passing the current class with the poster's name and
			// SN.
			Intent intent = new Intent(mBaseActivity, GZHomeActivity.class);
			intent.putExtra("extra_type", 2);
			intent.putExtra("extra_class", mSelectClass);
			intent.putExtra("extra_name", gzNew.getRealName());
			intent.putExtra("extra_sn", gzNew.getSN());
			startActivity(intent);
		}

		@Override
		public void deleteFav(GZNewEntity gzNew)
		{
			showExitDialog(gzNew);
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{

			// Fires once the visible range reaches the second-to-last row, counting the footer.
			// For example, with 11 rows, first visible 3 and 8 visible gives 11 >= 10.
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1)
			{
				// The footer is attached only after a full page, so when it is not shown there are
				// no more pages to fetch.
				if (mFootView.isShown())
				{
					loadMore();
				}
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
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gzfavorites);

		initDatas();
		initViews();
		showLoadingView();
		requestFavorite(-1);
	}

	private void initDatas()
	{
		mSelectClass = (GZClassEntity) getIntent().getSerializableExtra(EXTRA_CLASS);
	}

	private void initViews()
	{
		// 顶部
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		mListView = (ListView) findViewById(R.id.lv_favorites);
		// The footer is added before setAdapter so the ListView can add and remove it later. It is
		// then removed so that no footer appears until a full page arrives.
		mFootView = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mListView.addFooterView(mFootView);
		mListView.setOnScrollListener(mOnScrollListener);
		mGZFavoriteAdapter = new GZFavoriteAdapter(mBaseActivity);
		mGZFavoriteAdapter.setDelListener(mDelListener);
		mListView.setAdapter(mGZFavoriteAdapter);
		mListView.removeFooterView(mFootView);

	}

	private void showExitDialog(final GZNewEntity gzNew)
	{
		DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// The entry is removed locally only in broadcastHttp, after the server confirms
				// the delete.
				requestDelFav(gzNew);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.gradezone_favorite_del);
		builder.setPositiveButton(R.string.confirm, confirm);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	private void loadMore()
	{
		if (!mLoading)
		{
			mLoading = true;
			// The list cannot be empty here, because loadMore runs only while the footer is shown,
			// and the footer is added only after a page with items.
			requestFavorite(mGZNewList.get(mGZNewList.size() - 1).getId());
		}
	}

	/**
	 * 请求删除收藏
	 * 
	 * @param gzNew
	 */
	private void requestDelFav(GZNewEntity gzNew)
	{
		// The loading view stays until the delete response arrives, and it is dismissed on both
		// success and failure.
		showLoadingView();
		DeleteFavoriteBlogRequest request = new DeleteFavoriteBlogRequest(BaseEntity.class, GlobalManager
				.getToken(mBaseActivity), gzNew.getId());
		// The response carries the deleted id so broadcastHttp knows which entry to remove.
		DeleteFavoriteBlogResponse response = new DeleteFavoriteBlogResponse(gzNew.getId());
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 请求收藏列表
	 * 
	 * @param maxId
	 */
	private void requestFavorite(int maxId)
	{
		GetFavoriteBlogsRequest request = new GetFavoriteBlogsRequest(GZNewListEntity.class, GlobalManager
				.getToken(mBaseActivity), 10, maxId);
		GetFavoriteBlogsResponse response = new GetFavoriteBlogsResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * 删除收藏项
	 * 
	 * @param gzFavId
	 */
	private void deleteGzNew(int gzFavId)
	{
		// The loop breaks right after remove(), so the iterator is never advanced over the changed
		// list. Only the first entry with a matching id is removed.
		for (GZNewEntity item : mGZNewList)
		{
			if (item.getId() == gzFavId)
			{
				mGZNewList.remove(item);
				break;
			}
		}
	}
	

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// 收藏请求
		if (response instanceof GetFavoriteBlogsResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();

				// A code of 0 means success, and any other code shows the server's error reason.
				if (entity.getCode() == 0)
				{
					GZNewListEntity gzNewListEntity = (GZNewListEntity) entity;
					mGZNewList.addAll(gzNewListEntity.getGZNews());
					View v = findViewById(R.id.rl_empty);
					v.setVisibility(mGZNewList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
					mGZFavoriteAdapter.setGZFav(mGZNewList);
					// 移除footView再按需加入，重新计算距离底部位置
					mListView.removeFooterView(mFootView);
					// A page that comes back full means more may exist. For example, 10 items with
					// a page size of 10 re-adds the footer, while 7 items leaves it off and stops
					// further loading.
					if (gzNewListEntity.getGZNews().size() >= entity.getPageSize())
					{
						mListView.addFooterView(mFootView);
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
			// Cleared on every outcome, so a failed page can be retried by scrolling again.
			mLoading = false;
			dismissLoadingView();
		}
		// 删除收藏请求
		else if (response instanceof DeleteFavoriteBlogResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();

				if (entity.getCode() == 0)
				{
					DeleteFavoriteBlogResponse deleteFavoriteBlogResponse = (DeleteFavoriteBlogResponse) response;
					// Removes the entry from mGZNewList, and then the adapter is told to redraw.
					deleteGzNew(deleteFavoriteBlogResponse.getGZFavId());
					// 刷新
					mGZFavoriteAdapter.notifyDataSetChanged();
					View v = findViewById(R.id.rl_empty);
					v.setVisibility(mGZNewList.isEmpty() ? View.VISIBLE : View.INVISIBLE);

					NormalUtil.showToast(mBaseActivity, R.string.gradezone_del_success);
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
