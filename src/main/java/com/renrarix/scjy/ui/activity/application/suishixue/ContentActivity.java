/*
 * Shows a book's pages one at a time in a swipeable pager, in one of three modes chosen by the
 * launching intent: reading the whole book, or walking the user's collected or error-marked pages
 * with a delete button. Navigation, swipes and button presses start HTTP calls through
 * HttpManager, and the replies come back through broadcastHttp, which merges the pages, moves the
 * current index by the offset the request carried and rebuilds the pager adapter. Reading mode
 * caches pages in a map keyed by order id, while the two list modes append to one list, paging
 * with the last entry's id as cursor. Boolean flags block a second load or delete of the same kind
 * while one is pending. Leaving reading mode can save the current page as progress and return the
 * book to the caller.
 */
package com.renrarix.scjy.ui.activity.application.suishixue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.BookEntity;
import com.renrarix.scjy.data.entity.ssl.PageEntity;
import com.renrarix.scjy.data.entity.ssl.PageListEntity;
import com.renrarix.scjy.http.request.ssl.DelBookErrPageRequest;
import com.renrarix.scjy.http.request.ssl.DelBookFavPageRequest;
import com.renrarix.scjy.http.request.ssl.GetBookErrPageListRequest;
import com.renrarix.scjy.http.request.ssl.GetBookFavPageListRequest;
import com.renrarix.scjy.http.request.ssl.GetBookPageRequest;
import com.renrarix.scjy.http.request.ssl.SetBookErrPageRequest;
import com.renrarix.scjy.http.request.ssl.SetBookFavPageRequest;
import com.renrarix.scjy.http.request.ssl.SubBookPageLogRequest;
import com.renrarix.scjy.http.response.ssl.DelBookErrPageResponse;
import com.renrarix.scjy.http.response.ssl.DelBookFavPageResponse;
import com.renrarix.scjy.http.response.ssl.GetBookErrPageListResponse;
import com.renrarix.scjy.http.response.ssl.GetBookFavPageListResponse;
import com.renrarix.scjy.http.response.ssl.GetBookPageResponse;
import com.renrarix.scjy.http.response.ssl.SetBookErrPageResponse;
import com.renrarix.scjy.http.response.ssl.SetBookFavPageResponse;
import com.renrarix.scjy.http.response.ssl.SubBookPageLogResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.adapter.SSXPagerAdapter;
import com.renrarix.scjy.ui.widget.MyViewPager;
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

/**
 * 随时学内容界面
 */
public class ContentActivity extends BaseActivity {
    /**
     * 类型extra key
     */
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * 书籍extra key
     */
    public static final String EXTRA_BOOK = "extra_book";
    /**
     * 默认字体大小
     */
    public static final int TEXT_SIZE_DEFAULT = 0;
    /**
     * 中等字体大小
     */
    public static final int TEXT_SIZE_MEDIUM = 1;
    /**
     * 最大字体大小
     */
    public static final int TEXT_SIZE_BEST = 2;
    /**
     * 随时学界面
     */
    public static final int TYPE_SUISHIXUE = 0;
    /**
     * 我的收藏界面
     */
    public static final int TYPE_COLLECTIONS = 1;
    /**
     * 我的错题界面
     */
    public static final int TYPE_ERRORS = 2;
    /**
     * 页码
     */
    private long mIndex = 1L;
    /**
     * 类型
     */
    private int mType;
    /**
     * 总页数
     */
    private int mTotalPage = 0;
    /**
     * 书籍数据
     */
    private BookEntity mBookEntity;
    /**
     * viewpager
     */
    private MyViewPager mViewPager;
    /**
     * pop
     */
    private PopupWindow mPopupWindow;
    /**
     * 适配器
     */
    private SSXPagerAdapter mAdapter;
    /**
     * 按页码缓存的分页
     */
    private Map<String, PageEntity> mPages = new HashMap<>();
    /**
     * 分页list
     */
    private List<PageEntity> mPageList = new ArrayList<>();
    /**
     * 请求状态标记
     */
    private boolean mRequestedTotalPage, mGettingQue, mGettingCollect, mGettingErr, mDelingErr, mDelingCollect;
    /**
     * 滑动页码改变监听
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Adapter items begin at the adapter's start index, so a selected item position maps back
        // to a page number by adding that index, e.g. start index 11 and position 3 give page 14,
        // after which the title and buttons are redrawn.
        @Override
        public void onPageSelected(int position) {
            mIndex = mAdapter.getStartIndex() + position;
            refreshPage();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * viewpager滑动事件监听
     */
    private MyViewPager.OnPagerMoveListener mOnPagerMoveListener = new MyViewPager.OnPagerMoveListener() {

        @Override
        public void pagerMove(boolean leftToRight) {
            // MyViewPager reports the drag direction; leftToRight is treated as going back. The
            // code acts only when the pager already sits on its first or last item, so dragging
            // past an edge steps to, or loads, a page the adapter does not yet hold.
            if (leftToRight) {
                if (mViewPager.getCurrentItem() <= 0) {
                    prePage();
                }
            } else {
                if (mViewPager.getCurrentItem() >= mAdapter.getCount() - 1) {
                    nextPage();
                }
            }
        }
    };
    /**
     * 监听
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        // One listener serves the toolbar, the arrow buttons and the popup rows. The meaning of
        // btn_more depends on the mode, matching the icon chosen in initViews: it opens the
        // options popup in reading mode and deletes the current entry in the two list modes.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    back();
                    break;
                case R.id.btn_more:
                    if (mType == TYPE_SUISHIXUE) {
                        selectOptionMethod();
                    } else if (mType == TYPE_COLLECTIONS) {
                        requestDelCollectPage();
                    } else {
                        requestDelErrPage();
                    }
                    break;
                case R.id.ib_pre:
                    prePage();
                    break;
                case R.id.ib_next:
                    nextPage();
                    break;
                case R.id.btn_collect:
                    setCollect();
                    break;
                case R.id.btn_err:
                    setError();
                    break;
                // These popup rows exist only in reading mode, where mPopupWindow is built, and
                // each opens another instance of this screen in a list mode for the same book
                // before closing the popup.
                case R.id.rl_errors: {
                    Intent intent = new Intent(mBaseActivity, ContentActivity.class);
                    intent.putExtra(EXTRA_TYPE, TYPE_ERRORS);
                    intent.putExtra(ContentActivity.EXTRA_BOOK, mBookEntity);
                    startActivity(intent);
                    mPopupWindow.dismiss();
                    break;
                }
                case R.id.rl_collections: {
                    Intent intent = new Intent(mBaseActivity, ContentActivity.class);
                    intent.putExtra(EXTRA_TYPE, TYPE_COLLECTIONS);
                    intent.putExtra(ContentActivity.EXTRA_BOOK, mBookEntity);
                    startActivity(intent);
                    mPopupWindow.dismiss();
                    break;
                }
                // Saves the current page as the reading position without leaving the screen.
                case R.id.rl_tag:
                    subPageLog();
                    mPopupWindow.dismiss();
                    break;
                // Jumps back to page 1 of the book.
                case R.id.rl_restart:
                    restart();
                    mPopupWindow.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initDatas must run before initViews, which reads mType, mIndex and mBookEntity.
        // refreshPage then draws the title and disabled buttons before any page has arrived, and
        // the first load uses offset 0 so the index stays where initDatas put it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssx_content);
        initDatas();
        initViews();
        refreshPage();
        requestTypePage(mIndex, 0);
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Reading mode resumes at the book's saved order id, raised to 1 when below it (0 becomes
        // 1, 12 stays 12). The list modes start at index 0, which the first reply turns into 1
        // when it holds entries.
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SUISHIXUE);
        mBookEntity = (BookEntity) getIntent().getSerializableExtra(EXTRA_BOOK);
        if (mType == TYPE_SUISHIXUE) {
            mIndex = mBookEntity.getOrderId() < 1 ? 1 : mBookEntity.getOrderId();
        } else {
            mIndex = 0;
        }

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);
        // Outside reading mode btn_more becomes the delete button, with the icon picked by whether
        // XxtUtil reports a kindergarten context.
        ImageButton ib = (ImageButton) findViewById(R.id.btn_more);
        ib.setOnClickListener(mOnClickListener);
        if (mType != TYPE_SUISHIXUE) {
            ib.setImageResource(
                    XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_ssl_delete_kid : R.drawable.ic_ssl_delete);
        }
        v = findViewById(R.id.ib_pre);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.ib_next);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.btn_collect);
        v.setOnClickListener(mOnClickListener);
        // INVISIBLE rather than GONE keeps the space of the collect and error buttons in the list
        // modes, where they do nothing.
        v.setVisibility(mType == TYPE_SUISHIXUE ? View.VISIBLE : View.INVISIBLE);
        v = findViewById(R.id.btn_err);
        v.setOnClickListener(mOnClickListener);
        v.setVisibility(mType == TYPE_SUISHIXUE ? View.VISIBLE : View.INVISIBLE);
        if (mType == TYPE_SUISHIXUE) {
            // The options popup is built only in reading mode, so mPopupWindow stays null in the
            // list modes, and only reading-mode paths show or dismiss it.
            mPopupWindow = new PopupWindow(mBaseActivity);
            View contentView = mLayoutInflater.inflate(R.layout.item_ssx_pop, null);
            mPopupWindow.setContentView(contentView);
            int width = getResources().getDimensionPixelSize(R.dimen.size130);
            int height = getResources().getDimensionPixelSize(R.dimen.size225);
            // With a background set and the popup focusable and outside-touchable, a touch outside
            // the popup closes it.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable());
            mPopupWindow.setWidth(width);
            mPopupWindow.setHeight(height);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            v = contentView.findViewById(R.id.rl_tag);
            v.setOnClickListener(mOnClickListener);
            v = contentView.findViewById(R.id.rl_restart);
            v.setOnClickListener(mOnClickListener);
            v = contentView.findViewById(R.id.rl_collections);
            v.setOnClickListener(mOnClickListener);
            v = contentView.findViewById(R.id.rl_errors);
            v.setOnClickListener(mOnClickListener);

        }
        // The first adapter is filled from the still-empty page map in every mode; broadcastHttp
        // replaces it once a reply brings pages.
        mViewPager = (MyViewPager) findViewById(R.id.vp);
        mAdapter = new SSXPagerAdapter(mBaseActivity);
        mViewPager.setAdapter(mAdapter);
        mAdapter.setPages(mIndex, mPages, mBookEntity.getBookName());
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setOnPagerMoveListener(mOnPagerMoveListener);
    }

    /**
     * Routes the system back key through back so reading mode can offer to save progress first.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * 刷新当前页
     */
    private void refreshPage() {
        // Redraws the surrounding controls from mIndex without moving the pager. The title reads
        // index over total, e.g. "3/40" on page 3 of 40.
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText(mIndex + "/" + getTypeTotalPage());
        // Collect and error are enabled only for a cached page not yet marked, which is what lets
        // setCollect and setError read the current page from the map.
        if (mType == TYPE_SUISHIXUE) {
            View btnCollect = findViewById(R.id.btn_collect);
            View btnErr = findViewById(R.id.btn_err);
            PageEntity page = getPageByOrderId(mIndex);
            if (page == null) {
                btnCollect.setEnabled(false);
                btnErr.setEnabled(false);
            } else {
                btnCollect.setEnabled(!page.isCollect());
                btnErr.setEnabled(!page.isError());
            }
        } else {
            // In the list modes delete needs at least one loaded entry, and the empty message
            // shows once the total is 0 or below, as after the last entry is deleted.
            int total = getTypeTotalPage();
            View btnDelete = findViewById(R.id.btn_more);
            btnDelete.setEnabled(mPageList.size() != 0);
            TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
            tvEmpty.setText(mType == TYPE_COLLECTIONS ? R.string.ssx_collect_empty : R.string.ssx_err_empty);
            findViewById(R.id.rl_empty).setVisibility(total <= 0 ? View.VISIBLE : View.INVISIBLE);
        }
        View ibPre = findViewById(R.id.ib_pre);
        View ibNext = findViewById(R.id.ib_next);
        // The arrows hide at the ends: previous at page 1 or below, next once the index reaches
        // the mode's total.
        ibPre.setVisibility(mIndex <= 1 ? View.INVISIBLE : View.VISIBLE);
        ibNext.setVisibility(mIndex >= getTypeTotalPage() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 获取总页数
     */
    private int getTypeTotalPage() {
        // Reading mode takes the total from the book itself; the list modes use mTotalPage, which
        // stays 0 until the first list reply sets it.
        int totalPage = 0;
        switch (mType) {
            case TYPE_SUISHIXUE:
                totalPage = mBookEntity.getTotalPage();
                break;
            default:
                totalPage = mTotalPage;
                break;
        }
        return totalPage;
    }

    /**
     * 获取习题
     */
    private void requestPage(long orderId, long indexOffset) {
        // The flag drops repeat loads while one is pending and is cleared only by the
        // GetBookPageResponse branch of broadcastHttp. The reply object is built with the book id
        // and indexOffset so broadcastHttp can match the book and move mIndex by that offset once
        // the pages land.
        if (mGettingQue) {
            return;
        }
        mGettingQue = true;
        showLoadingView();
        GetBookPageRequest request = new GetBookPageRequest(PageListEntity.class, GlobalManager.getToken(mBaseActivity),
                mBookEntity.getBookId(), orderId);
        GetBookPageResponse response = new GetBookPageResponse(mBookEntity.getBookId(), indexOffset);
        HttpManager.startRequest(mBaseActivity, request, response);

    }

    /**
     * 请求收藏习题列表
     */
    private void requestCollectPage(long favId, long indexOffset) {
        // The collections list is fetched by cursor: favId is the collect id of the last loaded
        // entry, or 0 for the first batch, as chosen in requestTypePage.
        if (mGettingCollect) {
            return;
        }
        mGettingCollect = true;
        // After a reply has been received and the total is 0 or below, no request is sent.
        if (mTotalPage <= 0 && mRequestedTotalPage) {
            return;
        }
        showLoadingView();
        GetBookFavPageListRequest request = new GetBookFavPageListRequest(PageListEntity.class,
                GlobalManager.getToken(mBaseActivity), mBookEntity.getBookId(), favId);
        GetBookFavPageListResponse response = new GetBookFavPageListResponse(mBookEntity.getBookId(), indexOffset);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 错题列表
     */
    private void requestErrPage(long errId, long indexOffset) {
        // Same flow as requestCollectPage for the error list, with the err id of the last loaded
        // entry as cursor.
        if (mGettingErr) {
            return;
        }
        mGettingErr = true;
        if (mTotalPage <= 0 && mRequestedTotalPage) {
            return;
        }
        showLoadingView();
        GetBookErrPageListRequest request = new GetBookErrPageListRequest(PageListEntity.class,
                GlobalManager.getToken(mBaseActivity), mBookEntity.getBookId(), errId);
        GetBookErrPageListResponse response = new GetBookErrPageListResponse(mBookEntity.getBookId(), indexOffset);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 删除错误习题
     */
    private void requestDelErrPage() {
        // Deletes the entry shown at mIndex, whose list position is mIndex - 1 (page 3 is
        // mPageList.get(2)); the delete button is enabled only when the list is non-empty. The
        // reply object is built with the current index and the entry's order id, which
        // broadcastHttp uses to drop the entry.
        if (mDelingErr) {
            return;
        }
        mDelingErr = true;
        showLoadingView();
        DelBookErrPageRequest request = new DelBookErrPageRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
                mPageList.get((int) mIndex - 1).getErrId());
        DelBookErrPageResponse response = new DelBookErrPageResponse(mBookEntity.getCourseId(), mBookEntity.getBookId(),
                mIndex, mPageList.get((int) mIndex - 1).getOrderId());
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 删除收藏习题
     */
    private void requestDelCollectPage() {
        // Same flow as requestDelErrPage, sending the entry's collect id instead of its err id.
        if (mDelingCollect) {
            return;
        }
        mDelingCollect = true;
        showLoadingView();
        DelBookFavPageRequest request = new DelBookFavPageRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
                mPageList.get((int) mIndex - 1).getCollectId());
        DelBookFavPageResponse response = new DelBookFavPageResponse(mBookEntity.getCourseId(), mBookEntity.getBookId(),
                mIndex, mPageList.get((int) mIndex - 1).getOrderId());
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 请求页码数据
     */
    private void requestTypePage(long orderId, long indexOffset) {
        // Dispatches a load by mode. Reading mode loads by order id; the list modes ignore orderId
        // and pass the id of the last entry in mPageList as cursor, so each call fetches the
        // entries after those already held.
        switch (mType) {
            case TYPE_SUISHIXUE:
                requestPage(orderId, indexOffset);
                break;
            case TYPE_COLLECTIONS:
                long collectId = 0;
                if (mPageList.size() > 0) {
                    collectId = mPageList.get(mPageList.size() - 1).getCollectId();
                }
                requestCollectPage(collectId, indexOffset);
                break;
            case TYPE_ERRORS:
                long errId = 0;
                if (mPageList.size() > 0) {
                    errId = mPageList.get(mPageList.size() - 1).getErrId();
                }
                requestErrPage(errId, indexOffset);
                break;

            default:
                break;
        }
    }

    /**
     * 获取页码
     */
    private PageEntity getPageByOrderId(long orderId) {
        // Pages are keyed by the decimal string of their order id, so page 7 sits under "7"; a
        // page not yet loaded gives null.
        return mPages.containsKey("" + orderId) ? mPages.get("" + orderId) : null;
    }

    /**
     * 上一页
     */
    private void prePage() {
        // Page 1 has no predecessor. In reading mode a missing previous page triggers a load
        // starting up to ten pages back with offset -1, so the index drops only when the reply
        // merges the pages: at page 15 with 14 missing, order id 5 is requested and mIndex then
        // becomes 14; near the start the start clamps to 1. The list modes keep every entry
        // fetched so far in order, so they step back directly.
        if (mIndex <= 1) {
            return;
        }
        if (mType == TYPE_SUISHIXUE) {
            if (getPageByOrderId(mIndex - 1) == null) {
                long index = mIndex - 10;
                if (index < 1) {
                    index = 1;
                }
                requestTypePage(index, -1);
                return;
            }
        }
        mIndex--;
        refreshPage();
        // The pager item for a page is its index minus the adapter's start index; true animates
        // the move.
        mViewPager.setCurrentItem((int) (mIndex - mAdapter.getStartIndex()), true);
    }

    /**
     * 下一页
     */
    private void nextPage() {
        // Nothing is loaded past the total. Reading mode fetches the next page by order id with
        // offset 1 when it is not cached. The list modes fetch the next batch once the index
        // reaches the end of mPageList, e.g. index 10 with 10 entries held, and the reply then
        // moves the index to 11.
        if (mIndex >= getTypeTotalPage()) {
            return;
        }
        if (mType == TYPE_SUISHIXUE) {
            if (getPageByOrderId(mIndex + 1) == null) {
                requestTypePage(mIndex + 1, 1);
                return;
            }
        } else if (mType != TYPE_SUISHIXUE) {
            if (mIndex >= mPageList.size()) {
                requestTypePage(0, 1);
                return;
            }
        }
        mIndex++;
        refreshPage();
        mViewPager.setCurrentItem((int) (mIndex - mAdapter.getStartIndex()), true);
    }

    /**
     * 重新开始
     */
    private void restart() {
        // The index is reset before refreshPage so the title shows page 1 at once; page 1 is
        // requested with offset 0 only if it is not cached, and a new adapter from the map puts
        // the pager back at the start.
        mIndex = 1;
        refreshPage();
        if (getPageByOrderId(mIndex) == null) {
            requestTypePage(mIndex, 0);
        }
        mAdapter = new SSXPagerAdapter(mBaseActivity);
        mViewPager.setAdapter(mAdapter);
        mAdapter.setPages(mIndex, mPages, mBookEntity.getBookName());
    }

    /**
     * 选项
     */
    private void selectOptionMethod() {
        View v = findViewById(R.id.btn_more);
        // Drops the popup below the more button, shifted 10 pixels up.
        mPopupWindow.showAsDropDown(v, 0, -10);
    }

    /**
     * 设置错题
     */
    private void setError() {
        // Marks the current page as an error page on the server, reading it from the map by
        // mIndex; refreshPage enables this button only for a cached page. The reply object is
        // built with the current index, which broadcastHttp uses to flag the page in the map.
        SetBookErrPageRequest request = new SetBookErrPageRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
                mBookEntity.getBookId(), mPages.get("" + mIndex).getPageId());
        SetBookErrPageResponse response = new SetBookErrPageResponse(mBookEntity.getCourseId(), mBookEntity.getBookId(),
                mIndex);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 设置收藏
     */
    private void setCollect() {
        // Same flow as setError, marking the current page as collected.
        SetBookFavPageRequest request = new SetBookFavPageRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
                mBookEntity.getBookId(), mPages.get("" + mIndex).getPageId());
        SetBookFavPageResponse response = new SetBookFavPageResponse(mBookEntity.getCourseId(), mBookEntity.getBookId(),
                mIndex);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 提交当前阅读页记录
     */
    private void subPageLog() {
        // Saves the current page as the reading position; nothing is sent for a page not yet
        // cached. On success broadcastHttp copies the reply's order id into mBookEntity, which
        // back compares with the index and finishResult returns.
        if (getPageByOrderId(mIndex) == null) {
            return;
        }
        SubBookPageLogRequest request = new SubBookPageLogRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
                mBookEntity.getBookId(), mPages.get("" + mIndex).getPageId());
        SubBookPageLogResponse response = new SubBookPageLogResponse(mBookEntity.getCourseId(), mBookEntity.getBookId(),
                mIndex);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        // Each branch first drops replies for a different book by comparing book ids, then acts
        // only when this screen's mode matches. A failed task shows the task's error message and a
        // nonzero code shows the server's reason. The load and delete branches clear their busy
        // flag and the loading view on every outcome within their mode.
        if (response instanceof GetBookPageResponse) {
            GetBookPageResponse getBookPageResponse = (GetBookPageResponse) response;
            if (getBookPageResponse.getBookId() != mBookEntity.getBookId()) {
                return;
            }
            if (mType == TYPE_SUISHIXUE) {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    PageListEntity list = (PageListEntity) response.getBaseEntity();
                    if (list.getCode() == 0) {
                        // Pages are merged into the map, replacing entries with the same order id,
                        // and the index moves by the offset the request was made with: 0 on open
                        // or restart, +1 for next, -1 for previous.
                        long indexOffset = getBookPageResponse.getIndexOffset();
                        mIndex += indexOffset;
                        for (PageEntity item : list.getPages()) {
                            mPages.put("" + item.getOrderId(), item);
                        }
                        refreshPage();
                        // A new adapter built from mIndex and the map is set, then the pager is
                        // placed on the item for mIndex.
                        mAdapter = new SSXPagerAdapter(mBaseActivity);
                        mViewPager.setAdapter(mAdapter);
                        mAdapter.setPages(mIndex, mPages, mBookEntity.getBookName());
                        mViewPager.setCurrentItem((int) (mIndex - mAdapter.getStartIndex()));
                    } else {
                        NormalUtil.showToast(mBaseActivity, list.getErrReason());
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                }
                mGettingQue = false;
                dismissLoadingView();
            }
        } else if (response instanceof GetBookFavPageListResponse) {
            GetBookFavPageListResponse getBookFavPageResponse = (GetBookFavPageListResponse) response;
            if (getBookFavPageResponse.getBookId() != mBookEntity.getBookId()) {
                return;
            }
            if (mType != TYPE_SUISHIXUE) {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    PageListEntity list = (PageListEntity) response.getBaseEntity();
                    if (list.getCode() == 0) {
                        // On the first reply the offset and index are both 0, so the index becomes
                        // 1 when the server reports entries; with none it stays 0 and refreshPage
                        // shows the empty view. The total is the count held before this batch plus
                        // the reply's total, taken before the pages are appended: 0 held and a
                        // total of 25 gives 25.
                        long indexOffset = getBookFavPageResponse.getIndexOffset();
                        mIndex += indexOffset;
                        mIndex = mIndex <= 0 && list.getTotal() > 0 ? 1 : mIndex;
                        mRequestedTotalPage = true;
                        mTotalPage = mPageList.size() + list.getTotal();
                        mPageList.addAll(list.getPages());
                        refreshPage();
                        mAdapter = new SSXPagerAdapter(mBaseActivity);
                        mViewPager.setAdapter(mAdapter);
                        // The list modes fill the adapter from mPageList rather than the map.
                        mAdapter.setPages(mPageList, mBookEntity.getBookName());
                        mViewPager.setCurrentItem((int) (mIndex - mAdapter.getStartIndex()));
                    } else {
                        NormalUtil.showToast(mBaseActivity, list.getErrReason());
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                }
                mGettingCollect = false;
                dismissLoadingView();
            }
        } else if (response instanceof GetBookErrPageListResponse) {
            GetBookErrPageListResponse getBookErrPageResponse = (GetBookErrPageListResponse) response;
            if (getBookErrPageResponse.getBookId() != mBookEntity.getBookId()) {
                return;
            }
            // Same handling as the collections branch above, for the error list and mGettingErr.
            if (mType != TYPE_SUISHIXUE) {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    PageListEntity list = (PageListEntity) response.getBaseEntity();
                    if (list.getCode() == 0) {
                        long indexOffset = getBookErrPageResponse.getIndexOffset();
                        mIndex += indexOffset;
                        mIndex = mIndex <= 0 && list.getTotal() > 0 ? 1 : mIndex;
                        mRequestedTotalPage = true;
                        mTotalPage = mPageList.size() + list.getTotal();
                        mPageList.addAll(list.getPages());
                        refreshPage();
                        mAdapter = new SSXPagerAdapter(mBaseActivity);
                        mViewPager.setAdapter(mAdapter);
                        mAdapter.setPages(mPageList, mBookEntity.getBookName());
                        mViewPager.setCurrentItem((int) (mIndex - mAdapter.getStartIndex()));
                    } else {
                        NormalUtil.showToast(mBaseActivity, list.getErrReason());
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                }
                mGettingErr = false;
                dismissLoadingView();
            }
        } else if (response instanceof SetBookErrPageResponse) {
            SetBookErrPageResponse errResponse = (SetBookErrPageResponse) response;
            if (errResponse.getBookId() != mBookEntity.getBookId()) {
                return;
            }
            if (mType == TYPE_SUISHIXUE) {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    BaseEntity entity = response.getBaseEntity();
                    if (entity.getCode() == 0) {
                        // The page is found in the map by the order id the reply carries; it is
                        // flagged and the toast shown only if it was not flagged already, so a
                        // repeated reply changes nothing.
                        if (!mPages.get("" + errResponse.getOrderId()).isError()) {
                            mPages.get("" + errResponse.getOrderId()).setError(true);
                            refreshPage();
                            NormalUtil.showToast(mBaseActivity, R.string.ssx_err_success);
                        }
                    } else {
                        NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                }
            }
        } else if (response instanceof SetBookFavPageResponse) {
            SetBookFavPageResponse favResponse = (SetBookFavPageResponse) response;
            if (favResponse.getBookId() != mBookEntity.getBookId()) {
                return;
            }
            if (mType == TYPE_SUISHIXUE) {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    BaseEntity entity = response.getBaseEntity();
                    if (entity.getCode() == 0) {
                        // Same as the error branch above, for the collect flag.
                        if (!mPages.get("" + favResponse.getOrderId()).isCollect()) {
                            mPages.get("" + favResponse.getOrderId()).setCollect(true);
                            refreshPage();
                            NormalUtil.showToast(mBaseActivity, R.string.ssx_collect_success);
                        }
                    } else {
                        NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                }
            }
        } else if (response instanceof DelBookFavPageResponse) {
            DelBookFavPageResponse favResponse = (DelBookFavPageResponse) response;
            if (favResponse.getBookId() != mBookEntity.getBookId()) {
                return;
            }
            // Reading mode never sends a delete itself, so a reply here comes from a request this
            // instance did not make; the matching cached page, if any, loses its collect flag so
            // the collect button enables again.
            if (mType == TYPE_SUISHIXUE) {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    BaseEntity entity = response.getBaseEntity();
                    if (entity.getCode() == 0) {
                        if (mPages.get("" + favResponse.getPageNo()) != null) {
                            mPages.get("" + favResponse.getPageNo()).setCollect(false);
                        }
                        refreshPage();
                    }
                }
            } else {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    BaseEntity entity = response.getBaseEntity();
                    if (entity.getCode() == 0) {
                        // The entry at the reply's order id minus one is removed and the total
                        // drops by one. If the index now points past the list end it steps back,
                        // and when the server still has more entries nextPage fetches the next
                        // batch. E.g. viewing entry 10 of 10 held out of 25: 9 held, total 24,
                        // index 9, then nextPage loads more and moves to 10. Deleting the only
                        // entry leaves index 0, total 0 and the empty view.
                        mPageList.remove((int) favResponse.getOrderId() - 1);
                        mTotalPage--;
                        NormalUtil.showToast(mBaseActivity, R.string.ssx_del_success);
                        boolean nextPage = false;
                        if (mIndex > mPageList.size()) {
                            mIndex--;
                            nextPage = true;
                        }
                        refreshPage();
                        mAdapter = new SSXPagerAdapter(mBaseActivity);
                        mViewPager.setAdapter(mAdapter);
                        mAdapter.setPages(mPageList, mBookEntity.getBookName());
                        mViewPager.setCurrentItem((int) (mIndex - mAdapter.getStartIndex()));
                        if (nextPage && mIndex < mTotalPage) {
                            nextPage();
                        }
                    } else {
                        NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                }
                mDelingCollect = false;
                dismissLoadingView();
            }
        } else if (response instanceof DelBookErrPageResponse) {
            DelBookErrPageResponse errResponse = (DelBookErrPageResponse) response;
            if (errResponse.getBookId() != mBookEntity.getBookId()) {
                return;
            }
            // Same handling as the collect delete above, clearing the error flag in reading mode
            // and using mDelingErr in the list modes.
            if (mType == TYPE_SUISHIXUE) {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    BaseEntity entity = response.getBaseEntity();
                    if (entity.getCode() == 0) {
                        if (mPages.get("" + errResponse.getPageNo()) != null) {
                            mPages.get("" + errResponse.getPageNo()).setError(false);
                        }
                        refreshPage();
                    }
                }
            } else {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    BaseEntity entity = response.getBaseEntity();
                    if (entity.getCode() == 0) {
                        mPageList.remove((int) errResponse.getOrderId() - 1);
                        mTotalPage--;
                        NormalUtil.showToast(mBaseActivity, R.string.ssx_del_success);
                        boolean nextPage = false;
                        if (mIndex > mPageList.size()) {
                            mIndex--;
                            nextPage = true;
                        }
                        refreshPage();
                        mAdapter = new SSXPagerAdapter(mBaseActivity);
                        mViewPager.setAdapter(mAdapter);
                        mAdapter.setPages(mPageList, mBookEntity.getBookName());
                        mViewPager.setCurrentItem((int) (mIndex - mAdapter.getStartIndex()));
                        if (nextPage && mIndex < mTotalPage) {
                            nextPage();
                        }
                    } else {
                        NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                }
                mDelingErr = false;
                dismissLoadingView();
            }
        } else if (response instanceof SubBookPageLogResponse) {
            SubBookPageLogResponse subResponse = (SubBookPageLogResponse) response;
            if (subResponse.getBookId() != mBookEntity.getBookId()) {
                return;
            }
            if (mType == TYPE_SUISHIXUE) {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    BaseEntity entity = response.getBaseEntity();
                    if (entity.getCode() == 0) {
                        // A successful progress save records the saved order id on the book, so
                        // back no longer asks and finishResult hands the new position to the
                        // caller.
                        mBookEntity.setOrderId(subResponse.getOrderId());
                    }
                }
            }
        }
    }

    private void showExitDialog() {
        // Confirm sends the progress save for the current page and then finishes; cancel finishes
        // without saving. Both paths return the book as the result.
        DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subPageLog();
                finishResult();
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishResult();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.ssx_exit_questions);
        builder.setPositiveButton(R.string.confirm, confirm);
        builder.setNegativeButton(R.string.cancel, cancel);
        builder.create().show();
    }

    private void back() {
        // Reading mode asks about saving only when the current page differs from the book's saved
        // order id and otherwise leaves with the book as result. The list modes leave without
        // setting a result.
        if (mType == TYPE_SUISHIXUE) {
            if (mBookEntity.getOrderId() != mIndex) {
                showExitDialog();
            } else {
                finishResult();
            }
        } else {
            finish();
        }
    }

    private void finishResult() {
        // Returns the book, with any order id updated by a successful progress save, to the caller
        // with RESULT_OK.
        Intent data = new Intent();
        data.putExtra(EXTRA_BOOK, mBookEntity);
        setResult(RESULT_OK, data);
        finish();
    }
}
