/*
 * Shows a user's card-swipe records in three tabs (today, this week, this month), each with its
 * own list, empty view, footer and paged load state held in a BrushCardData. Selecting a tab radio
 * button reveals that tab's panel and calls loadBrushCard, which sends a paged GetBrushCardRequest
 * tagged with the tab type. broadcastHttp matches the reply back to the tab by that type, appends
 * or replaces the rows and decides whether a footer marks more pages. Scrolling to the footer asks
 * for the next page, and a per-tab loading flag keeps only one request in flight per tab.
 */
package com.renrarix.scjy.ui.activity.application;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.BrushCardEntity;
import com.renrarix.scjy.data.entity.BrushCardListEntity;
import com.renrarix.scjy.http.request.GetBrushCardRequest;
import com.renrarix.scjy.http.response.GetBrushCardResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.BrushCardAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.TimeUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BrushCardActivity extends BaseActivity
{

    /**
     * Each value is both the index of the tab's child inside R.id.rl_all and its index in
     * mBrushCardDatas, because initViews adds the three entries in this order.
     */
    public static final int TODAY = 0, WEEK = 1, MONTH = 2;

    private List<BrushCardData> mBrushCardDatas = new ArrayList<BrushCardData>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brushcard);
        initViews();
    }

    private void initViews()
    {
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);
        initItemView(TODAY);
        initItemView(WEEK);
        initItemView(MONTH);
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(mOnCheckedChangeListener);
        RadioButton rb = (RadioButton) findViewById(R.id.rb_today);
        rb.setChecked(true);
    }

    /**
     * Child 0 of the tab's layout is the empty-state view and child 1 is its ListView.
     */
    private void initItemView(int type)
    {
        BrushCardData item = new BrushCardData();
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_all);
        item.rl = (RelativeLayout) rl.getChildAt(type);
        item.lv = (ListView) item.rl.getChildAt(1);
        item.foot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        // The footer is added before setAdapter and removed right after, so the ListView wraps the
        // adapter in a header/footer-aware adapter and broadcastHttp can later add and remove the
        // footer.
        item.lv.addFooterView(item.foot);
        item.adapter = new BrushCardAdapter(mBaseActivity);
        item.lv.setAdapter(item.adapter);
        item.lv.removeFooterView(item.foot);
        mBrushCardDatas.add(item);
        OnBrushCardScrollListener listener = new OnBrushCardScrollListener(type);
        item.lv.setOnScrollListener(listener);
    }

    private void loadBrushCard(boolean refresh, int type)
    {
        BrushCardData data = mBrushCardDatas.get(type);
        // A refresh is skipped when the tab already has rows, so switching back to a loaded tab
        // reuses its cached list rather than reloading it.
        if (refresh && data.cards.size() > 0)
        {
            return;
        }
        // Blocks a second request for the same tab until broadcastHttp clears the flag, which
        // matters because onScroll fires many times while the footer is visible.
        if (data.loading)
        {
            return;
        }
        data.loading = true;
        if (refresh)
        {
            showLoadingView();
        }
        // The date range is recomputed before every request, so a page load uses the current day.
        data.refreshTime(type);
        // 10 is the page size sent with the request, and the tab's data object is passed along
        // with its freshly set dates.
        GetBrushCardRequest request = new GetBrushCardRequest(BrushCardListEntity.class, GlobalManager.getToken(mBaseActivity), 10, data);
        // The response carries the tab type so broadcastHttp can find the matching BrushCardData.
        GetBrushCardResponse response = new GetBrushCardResponse(type);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    @Override
    protected void broadcastHttp(HttpResponse response)
    {
        if (response instanceof GetBrushCardResponse)
        {
            GetBrushCardResponse getBrushCardResponse = (GetBrushCardResponse) response;
            BrushCardData data = mBrushCardDatas.get(getBrushCardResponse.getType());
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BrushCardListEntity entity = (BrushCardListEntity) response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    data.baseEntity = entity;
                    // Page 1 replaces the rows and later pages append to them.
                    if (data.baseEntity.getPageIndex() == 1)
                    {
                        data.cards.clear();
                    }
                    data.cards.addAll(entity.getBrushCardEntity());
                    View v = data.rl.getChildAt(0);
                    // The empty view shows only when the combined list is empty after this page.
                    v.setVisibility(data.cards.size() > 0? View.INVISIBLE: View.VISIBLE);
                    data.adapter.setCards(data.cards);
                    data.lv.removeFooterView(data.foot);
                    // A full page means more rows may follow, so the footer is shown to enable
                    // scroll loading. For example, 10 rows with a page size of 10 show the footer,
                    // while 7 rows leave it off and end paging.
                    if (entity.getBrushCardEntity().size() >= data.baseEntity.getPageSize())
                    {
                        data.lv.addFooterView(data.foot);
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
            // Runs on success, server error and network error alike, so the spinner always closes
            // and the tab can load again.
            dismissLoadingView();
            data.loading = false;
        }
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(RadioGroup rg, int rbId)
        {
            for (BrushCardData item : mBrushCardDatas)
            {
                // Every panel is hidden first, so only the selected tab ends up visible.
                item.rl.setVisibility(View.INVISIBLE);
            }
            switch (rbId)
            {
                case R.id.rb_today:
                    mBrushCardDatas.get(TODAY).rl.setVisibility(View.VISIBLE);
                    View v = mBrushCardDatas.get(TODAY).rl.getChildAt(0);
                    // The empty view stays hidden until a load result decides it. If the tab
                    // already has rows, loadBrushCard returns at once and the view correctly stays
                    // hidden.
                    v.setVisibility(View.INVISIBLE);
                    loadBrushCard(true, TODAY);
                    break;
                case R.id.rb_week:
                    mBrushCardDatas.get(WEEK).rl.setVisibility(View.VISIBLE);
                    v = mBrushCardDatas.get(WEEK).rl.getChildAt(0);
                    v.setVisibility(View.INVISIBLE);
                    loadBrushCard(true, WEEK);
                    break;
                case R.id.rb_month:
                    mBrushCardDatas.get(MONTH).rl.setVisibility(View.VISIBLE);
                    v = mBrushCardDatas.get(MONTH).rl.getChildAt(0);
                    v.setVisibility(View.INVISIBLE);
                    loadBrushCard(true, MONTH);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.btn_back)
            {
                finish();
            }
        }
    };

    /**
     * Per-tab state. baseEntity starts as a blank BaseEntity and is replaced by each successful
     * reply, which supplies its page index and page size.
     */
    public class BrushCardData
    {
        private RelativeLayout rl;

        private ListView lv;

        private BrushCardAdapter adapter;

        private View foot;

        private boolean loading;

        public BaseEntity baseEntity = new BaseEntity();

        private List<BrushCardEntity> cards = new ArrayList<BrushCardEntity>();

        public String startTime = "", endTime = "";

        private void refreshTime(int type)
        {
            // endTime is always today as yyyy-MM-dd. startTime is today, the Monday of this week
            // or the first day of this month, depending on the tab.
            endTime = TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(), "yyyy-MM-dd");
            switch (type)
            {
                case TODAY:
                    startTime = endTime;
                    break;
                case WEEK:
                    startTime = TimeUtil.getMondayOfWeek();
                    break;
                case MONTH:
                    startTime = TimeUtil.getFirstDayOfMonth();
                    break;
                default:
                    break;
            }
        }
    }

    private class OnBrushCardScrollListener implements AbsListView.OnScrollListener
    {

        private int mType;

        public OnBrushCardScrollListener(int type)
        {
            mType = type;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // load the next page once the footer is reached
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1)
            {
                // isShown is true only while the footer is attached and on screen, so loading
                // stops once broadcastHttp leaves the footer off after a short page.
                if (mBrushCardDatas.get(mType).foot.isShown())
                {
                    loadBrushCard(false, mType);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }
    }
}
