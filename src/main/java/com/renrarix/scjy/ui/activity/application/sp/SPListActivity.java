/*
 * Shows the SP entries of one kind, taken from the intent, in a list beside a category list whose
 * header row stands for the followed entries. Picking the header or a category shows that
 * selection's cached pages from mSpMap, or clears the list and requests page 1. Scrolling to the
 * footer requests the next page, with mLoading blocking duplicate requests. Every server reply
 * arrives in broadcastHttp, which drops replies for another kind, merges pages into mSpMap, and
 * redraws the list only when the reply matches the current selection.
 */
package com.renrarix.scjy.ui.activity.application.sp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.sp.SpEntity;
import com.renrarix.scjy.data.entity.sp.SpItemTypeEntity;
import com.renrarix.scjy.data.entity.sp.SpItemTypeListEntity;
import com.renrarix.scjy.data.entity.sp.SpListEntity;
import com.renrarix.scjy.http.request.sp.GetPushSvrCategoryRequest;
import com.renrarix.scjy.http.request.sp.GetPushSvrListRequest;
import com.renrarix.scjy.http.request.sp.PushSvrSearchRequest;
import com.renrarix.scjy.http.response.sp.FollowResponse;
import com.renrarix.scjy.http.response.sp.GetPushSvrCategoryResponse;
import com.renrarix.scjy.http.response.sp.GetPushSvrListResponse;
import com.renrarix.scjy.http.response.sp.NoFollowResponse;
import com.renrarix.scjy.http.response.sp.PushSvrSearchResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.ui.adapter.SPAdapter;
import com.renrarix.scjy.ui.adapter.SpTypeAdapter;
import com.renrarix.scjy.ui.widget.PullToRefreshBaseView;
import com.renrarix.scjy.ui.widget.PullToRefreshListView;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * onCreate calls initViews before checkFollow and requestSpItemType, because both use the
 * adapters, header view and footer that initViews creates.
 */
public class SPListActivity extends BaseActivity {

	public static final String EXTRA_SP_LIST_TITLE = "extra_sp_list_title";

	public static final String EXTRA_SP_TYPE = "extra_sp_type";

	/**
	 * Kind codes passed in EXTRA_SP_TYPE; SP_TYPE_SCHOOL is used when the extra is missing.
	 */
	public static final int SP_TYPE_SCHOOL = 1;
	public static final int SP_TYPE_TEACHING = 2;
	public static final int SP_TYPE_ABROAD = 3;

	private static final int MSG_MOVE_TO_FIRST = 1;

	private ListView mListView;
	private View mFoot;
	private TextView mTypeHead;
	private SpTypeAdapter mSpTypeAdapter;
	private SPAdapter mSPAdapter;

	/**
	 * True while a next-page request is in flight; cleared by every list reply and by every
	 * selection change.
	 */
	private boolean mLoading;

	private int mSpType = SP_TYPE_SCHOOL;
	// 0 means the followed list is shown, otherwise the selected category id
	private int mCheckSpItemType = 0;

	// Cached pages keyed by category id ("0" for the followed list)
	private Map<String, SpListEntity> mSpMap = new HashMap<String, SpListEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sp_list);
		// Only the kind is read here; initViews reads the title extra itself.
		initDatas();
		initViews();
		checkFollow();
		requestSpItemType();
	}

	private void initDatas() {
		Intent intent = getIntent();
		mSpType = intent.getIntExtra(EXTRA_SP_TYPE, SP_TYPE_SCHOOL);
	}

	private void initViews() {
		TextView tv = null;
		View v = null;
		ListView lv = null;

		String title = getIntent().getStringExtra(EXTRA_SP_LIST_TITLE);
		tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(title);

		v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_search);
		v.setOnClickListener(mOnClickListener);

		lv = (ListView) findViewById(R.id.lv_sp_item_type);

		// The header row in the category list is the followed-list entry; its tv_name click is
		// routed to checkFollow through mOnClickListener.
		View head = mLayoutInflater.inflate(R.layout.item_sp_type, null);
		mTypeHead = (TextView) head.findViewById(R.id.tv_name);
		mTypeHead.setOnClickListener(mOnClickListener);
		lv.addHeaderView(head);

		mSpTypeAdapter = new SpTypeAdapter(SPListActivity.this, mOnClickSpTypeListener);
		lv.setAdapter(mSpTypeAdapter);

		PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
		ptrl.setOnRefreshListener(mOnRefreshListener);

		mListView = ptrl.getRefreshableView();
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		// The footer is added before setAdapter and removed right after, so the ListView wraps its
		// adapter for footers and later addFooterView calls work on older Android versions.
		mListView.addFooterView(mFoot);
		mListView.setOnScrollListener(mOnScrollListener);

		mSPAdapter = new SPAdapter(mBaseActivity);
		mListView.setAdapter(mSPAdapter);
		mListView.removeFooterView(mFoot);
	}

	/**
	 * Rebuilds the category list from the JSON stored by ShareManager for this kind; if parsing
	 * fails, the adapter keeps its current items.
	 */
	private void refreshSpItemTypes() {
		String str = ShareManager.getSpItemType(mBaseActivity, mSpType);
		SpItemTypeListEntity entity = new SpItemTypeListEntity();
		try {
			entity.parseEntity(str);
		} catch (JSONException e) {
			return;
		}

		mSpTypeAdapter.setSpItemTypes(entity.getSpItemTypes());
	}

	private void checkFollow() {
		// Clearing mLoading lets paging start for the new selection even if a request for the
		// previous one is still pending; that reply is still cached but not shown.
		mLoading = false;

		mCheckSpItemType = 0;
		mTypeHead.setSelected(true);
		mSpTypeAdapter.checkFollow();
		// Cache hit requires a stored first page with at least one entry; otherwise the list is
		// emptied and a pull-to-refresh is simulated to fetch page 1.
		if (mSpMap.containsKey("0") && mSpMap.get("0").getSps().size() > 0) {
			PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
			ptrl.onRefreshComplete();

			List<SpEntity> sps = mSpMap.get("0").getSps();

			mSPAdapter.setSps(sps);
			// Scrolls to the top through the handler, so it runs after the new adapter data is
			// applied.
			mHandler.sendEmptyMessage(MSG_MOVE_TO_FIRST);

			// Removing before adding keeps exactly one footer, which lets scrolling ask for the
			// next cached page.
			mListView.removeFooterView(mFoot);
			mListView.addFooterView(mFoot);

			View v = findViewById(R.id.iv_empty);
			v.setVisibility(sps.size() > 0 ? View.INVISIBLE : View.VISIBLE);
		} else {
			mSPAdapter.setSps(new ArrayList<SpEntity>());
			mOnRefreshListener.onRefresh();
		}
	}

	private void checkSpItemType(SpItemTypeEntity item) {
		mLoading = false;

		mCheckSpItemType = item.getID();
		mTypeHead.setSelected(false);

		// Same cache rule as checkFollow, with the category id as the map key.
		if (mSpMap.containsKey("" + mCheckSpItemType) && mSpMap.get("" + mCheckSpItemType).getSps().size() > 0) {
			PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
			ptrl.onRefreshComplete();

			List<SpEntity> sps = mSpMap.get("" + mCheckSpItemType).getSps();

			mSPAdapter.setSps(sps);
			mHandler.sendEmptyMessage(MSG_MOVE_TO_FIRST);

			mListView.removeFooterView(mFoot);
			mListView.addFooterView(mFoot);

			View v = findViewById(R.id.iv_empty);
			v.setVisibility(sps.size() > 0 ? View.INVISIBLE : View.VISIBLE);
		} else {
			mSPAdapter.setSps(new ArrayList<SpEntity>());
			mOnRefreshListener.onRefresh();
		}
	}

	private void requestSpItemType() {
		GetPushSvrCategoryRequest request = new GetPushSvrCategoryRequest(SpItemTypeListEntity.class, GlobalManager.getToken(mBaseActivity), mSpType);
		GetPushSvrCategoryResponse response = new GetPushSvrCategoryResponse(mSpType);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestFollow(int pageIndex) {
		// Pages hold 10 entries; broadcastHttp re-adds the footer only when a returned page is
		// full.
		GetPushSvrListRequest request = new GetPushSvrListRequest(SpListEntity.class, GlobalManager.getToken(mBaseActivity), mSpType, pageIndex, 10);
		GetPushSvrListResponse response = new GetPushSvrListResponse(mSpType);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestSpList(int spType, int pageIndex) {
		// The two keyword arguments are empty here, and broadcastHttp accepts only search replies
		// that carry the same empty values.
		PushSvrSearchRequest request = new PushSvrSearchRequest(SpListEntity.class, GlobalManager.getToken(SPListActivity.this), "", mSpType, spType, "", pageIndex, 10);
		PushSvrSearchResponse response = new PushSvrSearchResponse(mSpType, spType, "", "");
		HttpManager.startRequest(SPListActivity.this, request, response);
	}

	private SpTypeAdapter.OnClickSpTypeListener mOnClickSpTypeListener = new SpTypeAdapter.OnClickSpTypeListener() {
		@Override
		public void onClickSpType(SpItemTypeEntity item) {
			// Clicking the category already selected does nothing.
			if (item.getID() != mCheckSpItemType) {
				checkSpItemType(item);
			}
		}
	};

	private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
			// While page 1 loads, the footer and empty image are hidden so neither shows over
			// stale data.
			ptrl.setRefreshingInternal(true);

			mListView.removeFooterView(mFoot);
			findViewById(R.id.iv_empty).setVisibility(View.INVISIBLE);

			if (mCheckSpItemType == 0) {
				requestFollow(1);
			} else {
				requestSpList(mCheckSpItemType, 1);
			}
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Load the next page once the footer comes into view
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
				// isShown ensures the footer is attached and visible, meaning the last page
				// received was full.
				if (mFoot.isShown()) {
					if (mCheckSpItemType == 0) {
						// Paging needs a cached first page; the next page number is the stored
						// pageIndex plus one.
						if (mSpMap.containsKey("0") && !mLoading) {
							mLoading = true;
							requestFollow(mSpMap.get("0").getPageIndex() + 1);
						}
					} else {
						if (mSpMap.containsKey("" + mCheckSpItemType) && !mLoading) {
							mLoading = true;
							requestSpList(mCheckSpItemType, mSpMap.get("" + mCheckSpItemType).getPageIndex() + 1);
						}
					}
				}
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_search:
					intent = new Intent(mBaseActivity, SPSearchActivity.class);
					// The literal key has the same value as EXTRA_SP_TYPE.
					intent.putExtra("extra_sp_type", mSpType);
					startActivity(intent);
					break;

				case R.id.tv_name:
					// The header only switches back when a category is currently selected.
					if (mCheckSpItemType != 0) {
						checkFollow();
					}
					break;
			}
		}
	};

	/**
	 * Linear scan for the selected category id in a freshly received category list.
	 */
	private boolean containSelectType(List<SpItemTypeEntity> spItemTypes) {
		for (int i = 0; i < spItemTypes.size(); i++) {
			if (mCheckSpItemType == spItemTypes.get(i).getID()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetPushSvrCategoryResponse) {
			GetPushSvrCategoryResponse getPushSvrCategoryResponse = (GetPushSvrCategoryResponse) response;
			// Replies for a different kind are ignored without touching the loading view.
			if (getPushSvrCategoryResponse.getSpType() != mSpType) {
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				SpItemTypeListEntity entity = (SpItemTypeListEntity) response.getBaseEntity();
				if (entity.getCode() == 0) {
					ShareManager.setSpItemType(mBaseActivity, mSpType, entity.getJsonString());

					// With the followed list shown, the category list is rebuilt from the JSON
					// just stored. With a category selected, that category is re-checked if the
					// server still lists it; otherwise the view falls back to the followed list.
					if (mCheckSpItemType == 0) {
						refreshSpItemTypes();
					} else {
						if (containSelectType(entity.getSpItemTypes())) {
							mSpTypeAdapter.checkItem(mCheckSpItemType);
						} else {
							checkFollow();
						}
					}
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			// Runs for success, server error and task error alike, but not for replies of another
			// kind.
			dismissLoadingView();
		} else if (response instanceof GetPushSvrListResponse) {
			GetPushSvrListResponse getPushSvrListResponse = (GetPushSvrListResponse) response;
			if (getPushSvrListResponse.getSpType() != mSpType) {
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				SpListEntity entity = (SpListEntity) response.getBaseEntity();
				if (entity.getCode() == 0) {
					// Page 1 replaces the cached entry; later pages are appended and pageIndex
					// advances, for example pageIndex 2 after the second page. The cache is
					// updated even when a category is shown, so switching back shows the new data.
					if (entity.getPageIndex() == 1) {
						mSpMap.put("0", entity);
					} else {
						mSpMap.get("0").getSps().addAll(entity.getSps());
						mSpMap.get("0").setPageIndex(entity.getPageIndex());
					}
				}
			}

			// Cleared before the selection check, so paging can continue whichever list is
			// visible.
			mLoading = false;
			if (mCheckSpItemType != 0) {
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				SpListEntity entity = (SpListEntity) response.getBaseEntity();
				if (entity.getCode() == 0) {
					View v = findViewById(R.id.iv_empty);
					v.setVisibility(mSpMap.get("0").getSps().size() > 0 ? View.INVISIBLE : View.VISIBLE);

					mSPAdapter.setSps(mSpMap.get("0").getSps());
					mListView.removeFooterView(mFoot);
					// The footer returns only for a full page, for example 10 entries with
					// pageSize 10; a page of 7 leaves it off, so no further page is requested.
					if (entity.getSps().size() >= entity.getPageSize()) {
						mListView.addFooterView(mFoot);
					}
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
			ptrl.onRefreshComplete();
		} else if (response instanceof PushSvrSearchResponse) {
			PushSvrSearchResponse push = (PushSvrSearchResponse) response;
			// Accepts only search replies for this kind that have empty keyword values, which
			// keeps out results from other searches.
			if (!push.equals(mSpType, "", "")) {
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				SpListEntity entity = (SpListEntity) response.getBaseEntity();
				if (entity.getCode() == 0) {
					if (entity.getPageIndex() == 1) {
						// Search pages are cached under the category id from the reply, not under
						// the current selection, so late replies land in the right entry.
						mSpMap.put("" + push.getSpCategoryId(), entity);
					} else {
						mSpMap.get("" + push.getSpCategoryId()).getSps().addAll(entity.getSps());
						mSpMap.get("" + push.getSpCategoryId()).setPageIndex(entity.getPageIndex());
					}
				}
			}

			mLoading = false;
			// A reply for a category the user has left only updates the cache.
			if (mCheckSpItemType != push.getSpCategoryId()) {
				return;
			}
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				SpListEntity entity = (SpListEntity) response.getBaseEntity();
				if (entity.getCode() == 0) {
					View v = findViewById(R.id.iv_empty);
					v.setVisibility(mSpMap.get("" + push.getSpCategoryId()).getSps().size() > 0 ? View.INVISIBLE : View.VISIBLE);

					mSPAdapter.setSps(mSpMap.get("" + push.getSpCategoryId()).getSps());
					mListView.removeFooterView(mFoot);
					if (entity.getSps().size() >= entity.getPageSize()) {
						mListView.addFooterView(mFoot);
					}
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
			ptrl.onRefreshComplete();
		} else if (response instanceof FollowResponse || response instanceof NoFollowResponse) {
			// A successful follow or unfollow reloads page 1 of the followed list; if a category
			// is shown, only the cache changes.
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					requestFollow(1);
				}
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_MOVE_TO_FIRST:
				// Posted after cached data is shown, so the list starts at its first entry.
				mListView.setSelection(0);
				break;
		}
	}
}
