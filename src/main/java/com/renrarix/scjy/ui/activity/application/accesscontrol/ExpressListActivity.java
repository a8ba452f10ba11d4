/*
 * Shows a paged list of express entries in one of two modes, guard or teacher, with
 * pull-to-refresh and loading of more entries on scroll. getApplyInfo requests either the first
 * page (cursor 0) or the entries after the last loaded one, and the mLoading flag keeps requests
 * from overlapping. The list footer works as a "more available" marker: it is kept only when the
 * last page held at least 10 entries, and scrolling loads more only while it is visible.
 * Successful confirm or read-status responses and new-publish broadcasts reload from the first
 * page.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.scjy.data.entity.accesscontrol.ExpressListEntity;
import com.renrarix.scjy.http.request.accesscontrol.GetExpressListRequest;
import com.renrarix.scjy.http.response.accesscontrol.ExpressConfirmResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetExpressListResponse;
import com.renrarix.scjy.http.response.accesscontrol.TeacherExpressIsReadResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.ACExpressAdapter;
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

public class ExpressListActivity extends BaseActivity {

    /**
     * The mode comes from the intent and defaults to guard. Teacher mode hides the add button, and
     * the mode is also passed to the list request and the adapter.
     */
    public static final int TYPE_EXPRESS_GUARD = 1;
    public static final int TYPE_EXPRESS_TEACHER = 2;

    public static final String EXTRA_EXPRESS_TYPE = "extra_express_type";

    private ListView mListView;
    private View mFoot;
    private ACExpressAdapter mACExpressAdapter;

    private int expressType;
    private boolean mLoading;

    /**
     * Pages are appended in arrival order. The list is cleared only when a first-page response
     * arrives.
     */
    private List<ExpressEntity> mExpresss = new ArrayList<ExpressEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_express_list);
        initDatas();
        initViews();
        // The first load goes through the refresh listener so that the pull-to-refresh indicator
        // is shown while it runs.
        mOnRefreshListener.onRefresh();// 加载数据
    }

    private void initDatas() {
        Intent intent = getIntent();
        expressType = intent.getIntExtra(EXTRA_EXPRESS_TYPE, TYPE_EXPRESS_GUARD);
    }

    private void initViews() {
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.ib_add);
        v.setVisibility(expressType == TYPE_EXPRESS_TEACHER ? View.GONE : View.VISIBLE);
        v.setOnClickListener(mOnClickListener);
        PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
        ptrl.setOnRefreshListener(mOnRefreshListener);

        mListView = ptrl.getRefreshableView();
        // The footer is added before setAdapter and removed right after. On older Android
        // versions, addFooterView is refused after setAdapter unless a footer was present when the
        // adapter was set.
        mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        mListView.addFooterView(mFoot);
        mListView.setOnScrollListener(mOnScrollListener);
        mACExpressAdapter = new ACExpressAdapter(mBaseActivity);
        mListView.setAdapter(mACExpressAdapter);
        mListView.removeFooterView(mFoot);
    }

    private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
            ptrl.setRefreshingInternal(true);
            getApplyInfo(true);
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
                    Intent intent = new Intent(mBaseActivity, AddMailActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // This fires once the last visible row reaches the second-to-last item. For example,
            // first 5, visible 6 and total 12 give 11 >= 11. More is loaded only while the footer
            // shows, meaning the last page was full.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                if (mFoot.isShown()) {
                    getApplyInfo(false);
                }
            }
        }
    };

    /**
     * 获取快递列表
     */
    private void getApplyInfo(boolean refresh) {
        // Drops calls while a list request is running. Only the list response handler clears the
        // flag.
        if (mLoading) {
            return;
        }
        mLoading = true;
        int expressId = 0;
        // When paging, the last entry's id is the cursor and the footer is removed and added again
        // so it is never attached twice. A refresh, or an empty list, uses cursor 0 and removes
        // the footer.
        if (mExpresss != null && mExpresss.size() > 0 && !refresh) {
            expressId = mExpresss.get(mExpresss.size() - 1).getExpressID();
            mListView.removeFooterView(mFoot);
            mListView.addFooterView(mFoot);
        } else {
            mListView.removeFooterView(mFoot);
        }
        GetExpressListRequest request = new GetExpressListRequest(ExpressListEntity.class, GlobalManager.getToken(mBaseActivity), expressId,
                expressType);
        // The response keeps the cursor, so the handler can tell a first page (0) from a later
        // one.
        GetExpressListResponse response = new GetExpressListResponse(expressId);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 发布快递成功
     */
    @Override
    protected void broadcastExpressPublishNewComplete(ExpressEntity entity)
    {
        // After a new express is published, the list reloads from the first page without showing
        // the refresh indicator.
        NormalUtil.showToast(mBaseActivity, R.string.ac_add_express_successed);
        getApplyInfo(true);
    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof GetExpressListResponse) {
            GetExpressListResponse getExpressListResponse = (GetExpressListResponse) response;
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                ExpressListEntity entity = (ExpressListEntity) response.getBaseEntity();
                if (entity.getCode() == 0) {
                    List<ExpressEntity> list = entity.getExpressInfos();
                    // Cursor 0 marks a first page, which replaces the entries loaded before
                    // instead of being appended.
                    if (getExpressListResponse.getExpressId() == 0) {
                        mExpresss.clear();
                    }
                    mExpresss.addAll(list);
                    mACExpressAdapter.setExpresss(mExpresss, expressType);
                    mListView.removeFooterView(mFoot);
                    // A page of 10 or more entries means more may follow, so the footer goes back
                    // to allow paging. A shorter page leaves it off, which stops loading on
                    // scroll.
                    if (entity.getExpressInfos().size() >= 10) {
                        mListView.addFooterView(mFoot);
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            // The flag and the refresh indicator are reset on every outcome of a list request, so
            // later loads are not blocked.
            mLoading = false;
            PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
            ptrl.onRefreshComplete();
        } else if (response instanceof ExpressConfirmResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
                    ptrl.setRefreshingInternal(true);
                    getApplyInfo(true);
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        } else if (response instanceof TeacherExpressIsReadResponse) {
            // Handled the same way as the confirm response: success triggers a full reload, and a
            // failure shows the server's reason or the task error.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
                    ptrl.setRefreshingInternal(true);
                    getApplyInfo(true);
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        }
    }
}
