/*
 * Lists the wrong-book entries of one course with pull-to-refresh and load-more paging, and lets
 * entries be deleted. Paging works by cursor: a refresh asks with ID 0, each later request sends
 * the ID of the last loaded entry, and results come back in broadcastHttp. The device SN read at
 * start (mSn) gates showing entries still being published locally from PublishNewWrongSet. Those
 * entries are refreshed when the publish broadcasts arrive. The refresh path, the scroll listener
 * and the result handler share mLoading, mTotal and mWrongBooks.
 */
package com.renrarix.scjy.ui.activity.application.wrongbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.wrongbook.PublishNewWrongSet;
import com.renrarix.scjy.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.scjy.data.entity.wrongbook.WrongBookListEntity;
import com.renrarix.scjy.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.scjy.http.request.wrongbook.DelWrongBookRequest;
import com.renrarix.scjy.http.request.wrongbook.GetWrongBookRrequest;
import com.renrarix.scjy.http.response.wrongbook.DelWrongBookResponse;
import com.renrarix.scjy.http.response.wrongbook.GetWrongBookResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.ui.adapter.WrongBookAdapter;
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

public class WrongBookActivity extends BaseActivity {

	public static final String EXTRA_ENTITY = "extra_entity";

	public static final int TYPE_WRONG_BOOK = 0;
	public static final int TYPE_WRONG_SEARCH = 1;
	public static final int TYPE_WRONG_BOOK_DETAILS = 2;

	private ListView mListView;
	/**
	 * Total entry count reported with the first page; the scroll listener stops asking for more
	 * once mWrongBooks reaches it.
	 */
	private int mTotal;
	private View mFoot;

	private List<WrongBookEntity> mWrongBooks = new ArrayList<WrongBookEntity>();
	private WrongBookAdapter mWrongBookAdapter;
	private WrongCourseEntity mCourse;
	private int mCourseId;

	private boolean mLoading;
	/**
	 * SN captured when the screen opens; local pending entries are shown only while the current SN
	 * still equals it.
	 */
	private String mSn = "";
	
	private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
			// Shows the refresh header even when the refresh is started from code, as onCreate
			// does for the first load.
			ptrl.setRefreshingInternal(true);
			requestWrongBook();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrong_book);

		initDatas();

		initViews();

		// The first load goes through the refresh listener, so the header and the full reload
		// behave as on a user pull.
		mOnRefreshListener.onRefresh();
	}

	private void initDatas() {
		mCourse = (WrongCourseEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
		mSn = GlobalManager.getSN(mBaseActivity);
		// The course extra is required and its ID must be a numeric string, or this line throws.
		mCourseId = Integer.parseInt(mCourse.getId());
		ShareManager.setWrongBookCourseId(mBaseActivity, mCourseId);
	}

	private void initViews() {
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.ib_add);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_search);
		v.setOnClickListener(mOnClickListener);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mCourse.getName());

		PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
		ptrl.setOnRefreshListener(mOnRefreshListener);

		mListView = ptrl.getRefreshableView();
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mListView.addFooterView(mFoot);
		mListView.setOnScrollListener(mOnScrollListener);
		mWrongBookAdapter = new WrongBookAdapter(mBaseActivity);
		mWrongBookAdapter.setDelListener(mDelListener);
		mListView.setAdapter(mWrongBookAdapter);
		mListView.removeFooterView(mFoot);
	}

	private void requestWrongBook() {
		// Pending local entries are put on the adapter before the server list is reloaded, but
		// only if the SN is unchanged.
		if (mSn.equals(GlobalManager.getSN(mBaseActivity))) {
			List<WrongBookEntity> wrongbooks = PublishNewWrongSet.getWrongBookEntitys(mBaseActivity, mCourseId);
			mWrongBookAdapter.setWrongBookPublish(wrongbooks);
		}
		getWrongBook(true);
	}

	private void getWrongBook(boolean refresh) {
		if (!mLoading) {
			mLoading = true;
			int wrongBookId = 0;
			// A refresh or an empty list asks from cursor 0, the start; otherwise the last entry's
			// ID is the cursor, e.g. if the last loaded entry has ID 40 the request sends 40 and
			// the reply is appended.
			if ((mWrongBooks != null && mWrongBooks.size() > 0) && !refresh) {
				wrongBookId = Integer.parseInt(mWrongBooks.get(mWrongBooks.size() - 1).getId());
				// Removed before adding so the footer is never attached twice; it stays as a
				// loading row until the reply arrives.
				mListView.removeFooterView(mFoot);
				mListView.addFooterView(mFoot);
			} else {
				mListView.removeFooterView(mFoot);
			}
			GetWrongBookRrequest request = new GetWrongBookRrequest(WrongBookListEntity.class, GlobalManager.getToken(mBaseActivity), mCourseId,
					wrongBookId, "", 0, 0);
			// The response remembers the cursor and type 0; broadcastHttp uses the cursor to tell
			// a first page from an appended one.
			GetWrongBookResponse response = new GetWrongBookResponse(wrongBookId, "", 0);
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	private void requestDelWrongBook(WrongBookEntity wrongbook) {
		showLoadingView();
		DelWrongBookRequest request = new DelWrongBookRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), Integer.parseInt(wrongbook
				.getId()));
		DelWrongBookResponse response = new DelWrongBookResponse(Integer.parseInt(wrongbook.getId()));
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void deleteWrongBook(long id) {
		for (WrongBookEntity wrongbook : mWrongBooks) {
			// IDs are strings on the entity and are parsed for the comparison; a non-numeric ID
			// throws NumberFormatException.
			long wid = Long.parseLong(wrongbook.getId());
			if (wid == id) {
				mWrongBooks.remove(wrongbook);
				// Stops at the first match, because continuing the for-each loop after remove
				// would throw ConcurrentModificationException.
				break;
			}
		}
	}

	@Override
	protected void broadcastWrongBookPublishNew() {
		if (mSn.equals(GlobalManager.getSN(mBaseActivity))) {
			List<WrongBookEntity> wrongbooks = PublishNewWrongSet.getWrongBookEntitys(mBaseActivity, mCourseId);
			mWrongBookAdapter.setWrongBookPublish(wrongbooks);
			mWrongBookAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void broadcastWrongBookPublishNewComplete(WrongBookEntity entity) {
		if (mSn.equals(GlobalManager.getSN(mBaseActivity))) {
			// requestWrongBook uses the adapter, so a broadcast arriving before initViews has
			// created it is ignored.
			if (mWrongBookAdapter != null) {
				requestWrongBook();
			}
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetWrongBookResponse) {
			GetWrongBookResponse getWrongBookResponse = (GetWrongBookResponse) response;
			// Only type 0 replies, the only type this screen sends, are handled; any other type is
			// left untouched.
			if (getWrongBookResponse.getType() == 0) {
				if (response.getTaskError() == AsyncTask.TaskError.NONE) {
					BaseEntity entity = response.getBaseEntity();
					if (entity.getCode() == 0) {
						WrongBookListEntity wrongBookListEntity = (WrongBookListEntity) entity;
						List<WrongBookEntity> list = wrongBookListEntity.getWrongBooks();
						// Cursor 0 marks a first page: the list is replaced and the total
						// refreshed; any other cursor appends.
						if (getWrongBookResponse.getWrongBookId() == 0) {
							mWrongBooks.clear();
							mTotal = wrongBookListEntity.getTotal();
						}
						mWrongBooks.addAll(list);
						mWrongBookAdapter.setWrongBooks(mWrongBooks);
						View v = findViewById(R.id.rl_search_bg);
						// The search bar area is hidden while there are no entries.
						v.setVisibility(mWrongBooks.isEmpty() ? View.GONE : View.VISIBLE);
					} else {
						NormalUtil.showToast(mBaseActivity, entity.getErrReason());
					}
				} else {
					NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				}
				// Runs for success and both failures, so the footer, the mLoading guard and the
				// refresh header are always reset and paging can be retried.
				mListView.removeFooterView(mFoot);
				mLoading = false;
				PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
				ptrl.onRefreshComplete();
			}
		} else if (response instanceof DelWrongBookResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					DelWrongBookResponse delWrongBook = (DelWrongBookResponse) response;
					deleteWrongBook(delWrongBook.getWrongBookId());
					mWrongBookAdapter.notifyDataSetChanged();
					NormalUtil.showToast(mBaseActivity, R.string.timing_delete_success);
					View v = findViewById(R.id.rl_search_bg);
					v.setVisibility(mWrongBooks.isEmpty() ? View.GONE : View.VISIBLE);
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Remaining means items below the visible ones; loading starts when 1 to 6 remain and
			// not all entries are loaded, e.g. 30 items, first 20 and 5 visible leave 5.
			// getWrongBook ignores calls while one is in flight.
			if (((totalItemCount - firstVisibleItem - visibleItemCount) < 7) && ((totalItemCount - firstVisibleItem - visibleItemCount) > 0) && (mWrongBooks.size() < mTotal)) {
				getWrongBook(false);
			}
		}
	};

	private WrongBookAdapter.DelListener mDelListener = new WrongBookAdapter.DelListener() {

		@Override
		public void DelWrongBook(WrongBookEntity wrongbook) {
			requestDelWrongBook(wrongbook);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.ib_add:
				Intent intent = new Intent(mBaseActivity, WrongPublishActivity.class);
				// Both child screens receive the current course under the key extra_course.
				intent.putExtra("extra_course", mCourse);
				startActivity(intent);
				break;
			case R.id.rl_search:
				intent = new Intent(mBaseActivity, WrongBookOptionActivity.class);
				intent.putExtra("extra_course", mCourse);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
