/*
 * Shows a paged list of wrong-book course categories fetched over HTTP, with edit, delete and add
 * actions. getWrongCategory sends a request whose cursor is the last loaded item's id, or 0 for
 * the first page. broadcastHttp receives every response and branches on its type: it appends a
 * fetched page, reloads from scratch after a successful add or update, or drops a deleted item
 * locally. A footer view marks that more pages may exist, and the scroll listener requests the
 * next page only while that footer is shown and mLoading is false.
 */
package com.renrarix.scjy.ui.activity.application.wrongbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.scjy.data.entity.wrongbook.WrongCourseListEntity;
import com.renrarix.scjy.http.request.wrongbook.DelWrongCategoryRequest;
import com.renrarix.scjy.http.request.wrongbook.GetWrongCategoryRequest;
import com.renrarix.scjy.http.response.wrongbook.AddWrongCategoryResponse;
import com.renrarix.scjy.http.response.wrongbook.DelWrongCategoryResponse;
import com.renrarix.scjy.http.response.wrongbook.GetWrongCategoryResponse;
import com.renrarix.scjy.http.response.wrongbook.UpdateWrongCategoryResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.WrongCategoryAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Comment 成长错题本分类列表
 */
public class WrongCategoryActivity extends BaseActivity
{
	/**
	 * Loaded categories in arrival order; the last entry's id is the cursor for the next page, and
	 * deleteCourse removes from this list before the adapter is notified.
	 */
	private List<WrongCourseEntity> mCourses = new ArrayList<WrongCourseEntity>();

	private ListView mListView;

	private WrongCategoryAdapter mWrongCategoryAdapter;

	/**
	 * Attached to the list only while the last response reported more items than one page, so its
	 * being shown gates further loading.
	 */
	private View mFoot;
	
	/**
	 * 是否在请求中
	 */
	private boolean mLoading;

	/**
	 * Fires onScroll repeatedly, so the mLoading flag below keeps one pending page request at a
	 * time.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Near-end test, e.g. first 10, visible 8, total 19 gives 18 >= 18 and triggers; the
			// total includes the footer when attached.
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1)
			{
				// mLoading is cleared only when a GetWrongCategoryResponse is handled, whether it
				// succeeded or failed.
				if (mFoot.isShown() && !mLoading)
				{
					mLoading = true;
					getWrongCategory();
				}
			}
		}
	};

	private WrongCategoryAdapter.OptionTypeListener mOptionTypeListener = new WrongCategoryAdapter.OptionTypeListener() {

		@Override
		public void OptionType(WrongCourseEntity courseEntity, int optionType)
		{
			// Ids are strings; a non-numeric id throws NumberFormatException here.
			int id = Integer.parseInt(courseEntity.getId());

			// Type 0 opens the editor with extra_type 1 and the entity; any other value deletes.
			if (optionType == 0)
			{
				Intent intent = new Intent(mBaseActivity, AddWrongCourse.class);
				intent.putExtra("extra_type", 1);
				intent.putExtra("extra_course", courseEntity);
				mBaseActivity.startActivity(intent);
			}
			else
			{
				delWrongCourse(id);
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_new:
					// Started without extras, unlike the edit path in mOptionTypeListener.
					Intent intent = new Intent(mBaseActivity, AddWrongCourse.class);
					startActivity(intent);
					break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wrong_category);

		initViews();
		getWrongCategory();
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.btn_new);
		v.setOnClickListener(mOnClickListener);
		mListView = (ListView) findViewById(R.id.lv);

		// The footer is added before setAdapter and removed right after, so the list is set up to
		// take footers and later addFooterView calls in broadcastHttp work on older Android
		// versions.
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mListView.addFooterView(mFoot);

		mListView.setOnScrollListener(mOnScrollListener);

		mWrongCategoryAdapter = new WrongCategoryAdapter(mBaseActivity);
		mWrongCategoryAdapter.setOptionTypeListener(mOptionTypeListener);
		mListView.setAdapter(mWrongCategoryAdapter);

		mListView.removeFooterView(mFoot);
	}

	/**
	 * 查询成长错题本分类列表
	 */
	private void getWrongCategory()
	{
		// 0 asks for the first page.
		long Id = 0;

		// The full-screen loading view is only shown for the first page; later pages rely on the
		// footer.
		if (mCourses.size() <= 0)
		{
			showLoadingView();
		}
		else
		{
			Id = Long.parseLong(mCourses.get(mCourses.size() - 1).getId());
		}

		GetWrongCategoryRequest request = new GetWrongCategoryRequest(WrongCourseListEntity.class, GlobalManager.getToken(mBaseActivity), Id);
		GetWrongCategoryResponse response = new GetWrongCategoryResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 删除成长错题本分类
	 */
	private void delWrongCourse(int id)
	{
		showLoadingView();

		DelWrongCategoryRequest request = new DelWrongCategoryRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), id);

		// The response carries the id so the delete branch of broadcastHttp knows which item to
		// remove.
		DelWrongCategoryResponse response = new DelWrongCategoryResponse(id);

		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/*
	 * 删除本地的条目信息
	 */
	private void deleteCourse(int id)
	{
		// The break right after remove is needed; continuing the for-each after modifying the list
		// would throw ConcurrentModificationException.
		for (WrongCourseEntity bean : mCourses)
		{
			if (Integer.parseInt(bean.getId()) == id)
			{
				mCourses.remove(bean);
				break;
			}
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetWrongCategoryResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				WrongCourseListEntity entity = (WrongCourseListEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					mCourses.addAll(entity.getCourses());
					mWrongCategoryAdapter.setCourses(mCourses);

					// Removed first so it is never attached twice, then re-added only if the
					// server's total exceeds its page size.
					mListView.removeFooterView(mFoot);

					if (entity.getTotal() > entity.getPageSize())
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

			// Runs on success and failure alike, so a failed page can be retried by scrolling
			// again.
			dismissLoadingView();
			mLoading = false;
		}
		else if (response instanceof AddWrongCategoryResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// Clearing resets the cursor to 0, so getWrongCategory reloads the whole list
					// from the first page with the loading view shown.
					mCourses.clear();
					getWrongCategory();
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
		else if (response instanceof UpdateWrongCategoryResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					mCourses.clear();
					getWrongCategory();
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
		else if (response instanceof DelWrongCategoryResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// The cast gives back the id given to the response in delWrongCourse.
					DelWrongCategoryResponse delCourse = (DelWrongCategoryResponse) response;
					deleteCourse(delCourse.getCourseId());
					// Only the local list changes; no new request is made after a delete.
					mWrongCategoryAdapter.notifyDataSetChanged();

					NormalUtil.showToast(mBaseActivity, R.string.timing_delete_success);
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
