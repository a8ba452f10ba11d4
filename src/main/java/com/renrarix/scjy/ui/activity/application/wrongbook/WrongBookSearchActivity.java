/*
 * Shows one course's wrong-book entries for a given date, loading them a page at a time and
 * letting the user delete them. onCreate reads the course and date, builds the list, and sends the
 * first page request. broadcastHttp receives both page and delete responses and updates the shared
 * mWrongBooks list and the adapter. A footer view is attached only while the server reports more
 * data; when the footer becomes visible while scrolling, the next page is requested. Deletion
 * starts from the adapter's callback, and the entry is removed locally only after the server
 * confirms.
 */
package com.renrarix.scjy.ui.activity.application.wrongbook;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.scjy.data.entity.wrongbook.WrongBookListEntity;
import com.renrarix.scjy.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.scjy.http.request.wrongbook.DelWrongBookRequest;
import com.renrarix.scjy.http.request.wrongbook.GetWrongBookRrequest;
import com.renrarix.scjy.http.response.wrongbook.DelWrongBookResponse;
import com.renrarix.scjy.http.response.wrongbook.GetWrongBookResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.WrongBookAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WrongBookSearchActivity extends BaseActivity {
    public static final String EXTRA_COURSE = "extra_course";
    public static final String EXTRA_DATE = "extra_date";
    private WrongCourseEntity mCourse;
    private String mDate;
    private View mFoot;
    private ListView mListView;
    /**
     * Set by the scroll listener when it starts a next-page request and cleared when a page
     * response arrives. Because onScroll fires repeatedly, this flag keeps it to one request at a
     * time.
     */
    private boolean mLoading;
    private WrongBookAdapter mWrongBookAdapter;
    /**
     * Holds every entry loaded so far. The id of its last element is the cursor for the next page,
     * and deletions remove from it directly.
     */
    private List<WrongBookEntity> mWrongBooks = new ArrayList<WrongBookEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_book_search);
        initDatas();
        initViews();
        getWrongBook();
    }

    private void initDatas()
    {
        mCourse = (WrongCourseEntity) getIntent().getSerializableExtra(EXTRA_COURSE);
        mDate = getIntent().getStringExtra(EXTRA_DATE);
    }

    private void initViews()
    {
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);
        TextView tv = (TextView) findViewById(R.id.tv_title);
        // Opening this screen without EXTRA_COURSE fails here, because the course is dereferenced.
        tv.setText(mCourse.getName());
        mListView = (ListView) findViewById(R.id.lv);
        // The footer is attached before setAdapter and removed right after. On older platform
        // versions, ListView supports a later addFooterView only if a footer existed when the
        // adapter was set. It then stays detached until a response reports more data.
        mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        mListView.addFooterView(mFoot);
        mListView.setOnScrollListener(mOnScrollListener);
        mWrongBookAdapter = new WrongBookAdapter(mBaseActivity);
        mWrongBookAdapter.setDelListener(mDelListener);
        mListView.setAdapter(mWrongBookAdapter);
        mListView.removeFooterView(mFoot);
    }

    private void getWrongBook()
    {
        int Id = 0;
        // The first load sends id 0 and shows the loading view. Later loads send the last loaded
        // entry's id parsed as an int, so a non-numeric id throws NumberFormatException.
        if (mWrongBooks.size() <= 0) {
            showLoadingView();
        } else {
            Id = Integer.parseInt(mWrongBooks.get(mWrongBooks.size() - 1).getId());
        }
        GetWrongBookRrequest request = new GetWrongBookRrequest(
                WrongBookListEntity.class, GlobalManager.getToken(mBaseActivity),
                Integer.parseInt(mCourse.getId()), Id, mDate, 0, 0);
        // Tagged with type 1, the only type broadcastHttp handles for this response class.
        GetWrongBookResponse response = new GetWrongBookResponse(Id, "", 1);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void requestDelWrongBook(WrongBookEntity item)
    {
        showLoadingView();
        int id = Integer.parseInt(item.getId());
        DelWrongBookRequest request = new DelWrongBookRequest(
                BaseEntity.class, GlobalManager.getToken(mBaseActivity), id);
        DelWrongBookResponse response = new DelWrongBookResponse(id);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void deleteWrongBook(long id)
    {
        // The break is required: continuing the for-each after removing from the list would throw
        // ConcurrentModificationException. Only the first entry with a matching id is removed.
        for (WrongBookEntity item : mWrongBooks) {
            long i = Long.parseLong(item.getId());
            if (i == id) {
                mWrongBooks.remove(item);
                break;
            }
        }
    }

    @Override
    protected void broadcastHttp(HttpResponse response)
    {
        if (response instanceof GetWrongBookResponse) {
            GetWrongBookResponse mGetWrongBookResponse = (GetWrongBookResponse) response;
            if (mGetWrongBookResponse.getType() == 1) {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    WrongBookListEntity wrongBookListEntity = (WrongBookListEntity) response.getBaseEntity();
                    if (wrongBookListEntity.getCode() == 0) {
                        mWrongBooks.addAll(wrongBookListEntity.getWrongBooks());
                        mWrongBookAdapter.setWrongBooks(mWrongBooks);
                        mListView.removeFooterView(mFoot);
                        // The footer is removed first so it is never added twice. It is then
                        // re-added only when total exceeds page size: total 45 with page size 20
                        // shows it, total 12 hides it.
                        if (wrongBookListEntity.getTotal() > wrongBookListEntity.getPageSize()) {
                            mListView.addFooterView(mFoot);
                        }
                    } else {
                        NormalUtil.showToast(mBaseActivity, wrongBookListEntity.getErrReason());
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                }
                // Runs after success and failure alike, so a failed page still clears mLoading and
                // scrolling can retry.
                dismissLoadingView();
                mLoading = false;
            }
        } else if (response instanceof DelWrongBookResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                     DelWrongBookResponse delWrongBook = (DelWrongBookResponse) response;
                     // The id comes from the response object, where it was stored when the delete
                     // was requested, not from the server body.
                     deleteWrongBook(delWrongBook.getWrongBookId());
                     mWrongBookAdapter.notifyDataSetChanged();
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

    private WrongBookAdapter.DelListener mDelListener = new WrongBookAdapter.DelListener() {

        @Override
        public void DelWrongBook(WrongBookEntity item)
        {
            requestDelWrongBook(item);
        }
    };
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // Fires when the visible rows reach within one row of the end, with the footer counted
            // in totalItemCount. For example, first 10, visible 8, total 19 gives 18 >= 18, so it
            // fires.
            if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) {
                // isShown is false while the footer is detached, so no page is requested unless
                // the last response reported more data.
                if (mFoot.isShown()) {
                    if (!mLoading) {
                        mLoading = true;
                        getWrongBook();
                    }
                }
            }
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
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
