/*
 * Lists the parent's access-control applications in a pull-to-refresh list that is loaded page by
 * page from the server. The first load in onCreate and every pull fetch from ID 0. Scrolling to
 * the footer fetches using the last ID held. mLoading allows only one list request at a time, and
 * broadcastHttp clears it when the response arrives. Each response carries the ID it asked for, so
 * broadcastHttp knows whether to replace the list or append to it. A successful
 * CancleApplyResponse reaching this activity triggers a full refresh.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.scjy.data.entity.accesscontrol.ApplyInfoListEntity;
import com.renrarix.scjy.http.request.accesscontrol.GetParentApplyListRequest;
import com.renrarix.scjy.http.response.accesscontrol.CancleApplyResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetParentApplyListResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.ACPersonApplyAdapter;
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

public class ReserveHistoryActivity extends BaseActivity {

    /**
     * 申请历史列表
     */
    private List<ApplyInfoEntity> mApplyInfos = new ArrayList<ApplyInfoEntity>();
    private ListView mListView;
    private ACPersonApplyAdapter mACPersonApplyAdapter;

    /**
     * 是否正在加载
     */
    private boolean mLoading;
    /**
     * 底部
     */
    private View mFoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_reserve_history);
        initViews();
        // Starts the first load the same way a pull does, after initViews has set up the list and
        // its footer.
        mOnRefreshListener.onRefresh();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);

        PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
        ptrl.setOnRefreshListener(mOnRefreshListener);

        mListView = ptrl.getRefreshableView();
        // The footer doubles as the load-more marker, because the scroll listener fetches more
        // only while it is shown.
        mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        // On platform versions before KitKat, ListView accepts footers only before setAdapter. So
        // the footer is added first and removed right after, leaving the adapter wrapped so the
        // footer can be added again later.
        mListView.addFooterView(mFoot);
        mListView.setOnScrollListener(mOnScrollListener);

        // 设置适配器后再移除底部视图
        mACPersonApplyAdapter = new ACPersonApplyAdapter(mBaseActivity);
        mListView.setAdapter(mACPersonApplyAdapter);
        mListView.removeFooterView(mFoot);
    }

    /**
     * 获取申请信息,注意applyId为0表示最新
     * @param refresh 是否刷新
     */
    private void getApplyInfo(boolean refresh)
    {
        // Calls made while a request is pending are dropped, so repeated scroll events cannot send
        // the same page twice.
        if (!mLoading)
        {
            mLoading = true;
            long applyId = 0;
            // Loads more only when items exist and this is not a refresh. The last item's ID is
            // the cursor, so items with IDs 30, 25 and 21 send 21 as applyId.
            if (mApplyInfos != null && mApplyInfos.size() > 0 && !refresh)
            {
                applyId = mApplyInfos.get( mApplyInfos.size() - 1).getApplyID();
                // Removing before adding keeps at most one footer attached.
                mListView.removeFooterView(mFoot);
                mListView.addFooterView(mFoot);
            }
            else
                mListView.removeFooterView(mFoot);

            GetParentApplyListRequest request = new GetParentApplyListRequest(ApplyInfoListEntity.class, GlobalManager.getToken(mBaseActivity), applyId);
            // The response keeps applyId so that broadcastHttp can tell a refresh (0) from a
            // load-more.
            GetParentApplyListResponse response = new GetParentApplyListResponse(applyId);
            HttpManager.startRequest(mBaseActivity, request, response);
        }
    }

    @Override
    protected void broadcastHttp(HttpResponse response)
    {
        if (response instanceof GetParentApplyListResponse)
        {
            GetParentApplyListResponse getParentApplyListResponse = (GetParentApplyListResponse) response;
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                ApplyInfoListEntity entity = (ApplyInfoListEntity) response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    List<ApplyInfoEntity> list = entity.getApplyInfos();
                    // A request made from ID 0 replaces the list, and any other ID appends to it.
                    if (getParentApplyListResponse.getApplyId() == 0)
                        mApplyInfos.clear();

                    mApplyInfos.addAll(list);
                    mACPersonApplyAdapter.setApplyInfos(mApplyInfos);

                    // The footer comes back only when this page held at least 10 items. A shorter
                    // page stops load-more until the next refresh.
                    mListView.removeFooterView(mFoot);
                    if (entity.getApplyInfos().size() >= 10)
                        mListView.addFooterView(mFoot);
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

            // Reset on success and on failure alike, so a failed request does not block later
            // loads.
            mLoading = false;
            PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
            ptrl.onRefreshComplete();
        }
        else if (response instanceof CancleApplyResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    // A successful cancel reloads the whole list from ID 0 and shows the refresh
                    // header the way a pull would.
                    PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
                    ptrl.setRefreshingInternal(true);
                    getApplyInfo(true);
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

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                final int totalItemCount)
        {
            // Fires once the visible rows reach the second-to-last item. For example, first 5 plus
            // 6 visible gives 11, against a total of 12 that counts the footer. isShown keeps it
            // from firing while no footer is attached.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mFoot.isShown())
            {
                getApplyInfo(false);
            }
        }
    };

    /**
     * 下拉监听器
     */
    private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
            // Shows the refresh header even when onRefresh is called from code rather than by a
            // pull.
            ptrl.setRefreshingInternal(true);
            getApplyInfo(true);
        }
    };

    /**
     * 点击键监听器
     */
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
                default:
                    break;
            }
        }
    };

}
