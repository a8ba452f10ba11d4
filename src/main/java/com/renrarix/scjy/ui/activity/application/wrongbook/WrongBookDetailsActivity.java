/*
 * Shows a course's wrong-book entries one image per page in a swipeable pager, and lets the user
 * bookmark the entry on screen. The first page of data loads on creation, and more loads when the
 * user drags past either end of the pager. Each load is merged into the per-entry list, which is
 * then flattened into one record per image; that record list drives the pager, the text views and
 * the bookmark button. Server replies arrive in broadcastHttp and are routed by response class.
 * The isLeft flag, set before each load, tells the merge step whether to prepend or append.
 */
package com.renrarix.scjy.ui.activity.application.wrongbook;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.scjy.data.entity.wrongbook.WrongBookListEntity;
import com.renrarix.scjy.http.request.wrongbook.GetWrongBookRrequest;
import com.renrarix.scjy.http.request.wrongbook.UpdateBookIdRequest;
import com.renrarix.scjy.http.response.wrongbook.GetWrongBookResponse;
import com.renrarix.scjy.http.response.wrongbook.UpdateBookIdResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.adapter.WrongBookDetailsAdapter;
import com.renrarix.scjy.ui.widget.MyViewPager;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WrongBookDetailsActivity extends BaseActivity {
    public static final String EXTRA_CUR              = "extra_cur";
    public static final String EXTRA_WRONG_BOOK_ID    = "extra_wrong_book_id";
    public static final String EXTRA_DEFAULT_RESID    = "extra_default_resid";
    public static final String EXTRA_POS              = "extra_pos";
    /**
     * Entries as the server returns them, one per wrong-book item, kept across loads so that each
     * new batch extends them.
     */
    private List<WrongBookEntity> mWrongBooks         = new ArrayList<WrongBookEntity>();
    /**
     * Flattened list with one record per image, rebuilt on every load; pager position mPos indexes
     * into it.
     */
    private List<WrongBookEntity> mNewWrongBooks      = new ArrayList<WrongBookEntity>();
    private int mDefaultResid;
    private MyViewPager mViewPager;
    private String[] mUrls;
    private int mCourseId                             = 0;
    private int mWrongBookId                          = 0;
    private int mPos;                                 // 当前页码
    private int mCur;                                 // 传过来的显示图片的位置
    /**
     * Book index of the page on screen, copied from the current record by refreshView; prePage and
     * nextPage check it against 1 and mTotal.
     */
    private int mIndex                                = 1;
    private int mTotal;
    /**
     * Pager position chosen after the last load; it keeps its old value when the anchor image is
     * not found in the new list.
     */
    private int mImageIndex                           = 0;
    /**
     * True while the pending load was started by prePage, so its results go in front; it starts
     * false, so the first load appends.
     */
    private boolean isLeft                            = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_book_details);
        // Intent values must be read first, because initViews starts the first request using
        // mWrongBookId and mCur.
        initDatas();
        initViews();
    }

    private void initDatas()
    {
        mCourseId = ShareManager.getWrongBookCourseId(mBaseActivity);
        // A missing or empty id leaves mWrongBookId at 0, which updateWrongBook takes as a fresh
        // load; a non-numeric string makes parseInt throw NumberFormatException.
        if (!StringUtil.isEmpty(getIntent().getStringExtra(EXTRA_WRONG_BOOK_ID))) {
            mWrongBookId = Integer.parseInt(getIntent().getStringExtra(EXTRA_WRONG_BOOK_ID));
        }
        mPos = getIntent().getIntExtra(EXTRA_POS, 0);
        mDefaultResid = getIntent().getIntExtra(EXTRA_DEFAULT_RESID, R.drawable.ic_default_big_img);
        mCur = getIntent().getIntExtra(EXTRA_CUR, 1);
    }

    private void initViews()
    {
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.btn_bookmark);
        v.setOnClickListener(mOnClickListener);
        mViewPager = (MyViewPager) findViewById(R.id.vp);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setOnPagerMoveListener(mOnPagerMoveListener);
        getWrongBook(true, mWrongBookId, 0, "", mCur);
    }

    private void getWrongBook(boolean refresh, int wrongBookId, int dir, String imageId, int cur)
    {
        showLoadingView();
        GetWrongBookRrequest request = new GetWrongBookRrequest(
                WrongBookListEntity.class, GlobalManager.getToken(mBaseActivity),
                mCourseId, wrongBookId, "", dir, cur);
        // Stores the requested id and the anchor image id so that updateWrongBook can tell a fresh
        // load from a paging load and find where to land; type 2 is the only type broadcastHttp
        // acts on.
        GetWrongBookResponse response = new GetWrongBookResponse(wrongBookId, imageId, 2);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void requestUpdateBookId(boolean addMark)
    {
        showLoadingView();
        // The id comes from the record shown at mPos, and every image record of one entry carries
        // the same entry id.
        long wrongBookId = Long.parseLong(mNewWrongBooks.get(mPos).getId());
        int i = addMark ? 1 : 0;
        UpdateBookIdRequest request = new UpdateBookIdRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
                mCourseId, wrongBookId, i);
        // The response keeps the requested state and entry id, which the callback uses to update
        // the local marks.
        UpdateBookIdResponse response = new UpdateBookIdResponse(i, mNewWrongBooks.get(mPos).getId());
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void updateWrongBook(WrongBookListEntity wrongBookListEntity, GetWrongBookResponse getWrongBookResponse)
    {

        List<WrongBookEntity> list = wrongBookListEntity.getWrongBooks();
        // A request made with id 0 is a fresh load, so earlier entries are dropped rather than
        // merged.
        if (getWrongBookResponse.getWrongBookId() == 0) {
            mWrongBooks.clear();
            mTotal = wrongBookListEntity.getTotal();
        }
        if (isLeft) {
            // Prepending is done by appending the old entries to the new batch and then swapping
            // the reference, so earlier entries stay in order after the new ones.
            list.addAll(mWrongBooks);
            mWrongBooks = list;
        } else {
            mWrongBooks.addAll(list);
        }
        String urls = "";
        mTotal = wrongBookListEntity.getTotal();
        mNewWrongBooks.clear();
        for (WrongBookEntity wrongBookEntity : mWrongBooks) {
            // Each image becomes its own record; for example, an entry with three image ids yields
            // three records indexed "1/3", "2/3" and "3/3", all sharing the entry's id, content,
            // book index and mark.
            for (int i = 0; i < wrongBookEntity.getImageIds().size(); i++) {
                String url;
                WrongBookEntity wrongbook = new WrongBookEntity();
                url = XxtUtil.getGZImageUrl(mBaseActivity, wrongBookEntity.getImageIds().get(i), 
                        28, false);
                wrongbook.setUrls(url);
                wrongbook.setContent(wrongBookEntity.getContent());
                wrongbook.setId(wrongBookEntity.getId());
                wrongbook.setImageId(wrongBookEntity.getImageIds().get(i));
                wrongbook.setBookIndex(wrongBookEntity.getBookIndex());
                wrongbook.setIndex(i + 1 + "/" + wrongBookEntity.getImageIds().size());
                wrongbook.setMark(wrongBookEntity.isMark());
                mNewWrongBooks.add(wrongbook);
            }
        }
        for (WrongBookEntity wrongBookEntity : mNewWrongBooks) {
            urls += wrongBookEntity.getUrls() + ",";
        }
        // The joined string ends with a comma; String.split drops trailing empty strings, so
        // "a,b," gives two URLs and mUrls lines up with mNewWrongBooks.
        mUrls = urls.split("\\,");
        // A new adapter is set on every load because the whole URL array is rebuilt.
        mViewPager.setAdapter(new WrongBookDetailsAdapter(mBaseActivity, mUrls, mDefaultResid));
        if (isLeft) {
            for (int i = 0; i < mNewWrongBooks.size(); i++) {
                if (mNewWrongBooks.get(i).getImageId().equals(getWrongBookResponse.getImageId())) {
                     // After a prepend the anchor is the image that was first before the load, and
                     // the pager lands one page before it; for example, four new pages in front
                     // put the anchor at 4 and select 3.
                     mImageIndex = i - 1;
                }
            }
        } else {
            if (!StringUtil.isEmpty(getWrongBookResponse.getImageId())) {
                for (int i = 0; i < mNewWrongBooks.size(); i++) {
                    if (mNewWrongBooks.get(i).getImageId().equals(getWrongBookResponse.getImageId())) {
                        // After an append the anchor is the previous last image, and the pager
                        // lands on the page after it.
                        mImageIndex = i + 1;
                    }
                }
            } else {
                // With no anchor (the first load), the position passed in the intent is used.
                mImageIndex = mPos;
            }
        }
        mViewPager.setCurrentItem(mImageIndex);
    }

    private void refreshView()
    {
        // With no records, the texts and the bookmark button are left as they are.
        if (!mNewWrongBooks.isEmpty()) {
            TextView tv = (TextView) findViewById(R.id.tv_number);
            tv.setText(mNewWrongBooks.get(mPos).getIndex());
            TextView tvContent = (TextView) findViewById(R.id.tv_content);
            tvContent.setText(mNewWrongBooks.get(mPos).getContent());
            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText(getString(R.string.wrong_book_title,
                    mNewWrongBooks.get(mPos).getBookIndex() + "/" + mTotal));
            Button bt = (Button) findViewById(R.id.btn_bookmark);
            bt.setVisibility(View.VISIBLE);
            // The button's selected state mirrors the mark, and the click handler reads it back to
            // decide whether to add or remove.
            bt.setSelected(mNewWrongBooks.get(mPos).isMark());
            bt.setText(mNewWrongBooks.get(mPos).isMark() ? R.string.wrong_book_mark_del : R.string.wrong_book_mark_add);
            mIndex = mNewWrongBooks.get(mPos).getBookIndex();
        }
    }

    private void prePage()
    {
        // Runs only while the current book index is below the total; it loads around the first
        // record with direction 1 and that record's image as the anchor.
        if (mIndex < mTotal) {
            isLeft = true;
            getWrongBook(true, Integer.parseInt(mNewWrongBooks.get(0).getId()), 1, mNewWrongBooks.get(0).getImageId(), 0);
        }
    }

    private void nextPage()
    {
        // Runs only while the current book index is above 1; it loads around the last record with
        // direction 0 and its image as the anchor.
        if (mIndex > 1) {
            isLeft = false;
            getWrongBook(true, Integer.parseInt(mNewWrongBooks.get(mNewWrongBooks.size() - 1).getId()),
                    0, mNewWrongBooks.get(mNewWrongBooks.size() - 1).getImageId(), 0);
        }
    }

    @Override
    protected void broadcastHttp(HttpResponse response)
    {
        if (response instanceof GetWrongBookResponse) {
            GetWrongBookResponse getWrongBookResponse = (GetWrongBookResponse) response;
            // 接收错题内容的回调
            if (getWrongBookResponse.getType() == 2) {
                // Every type-2 reply dismisses the loading view, whether it fails, carries a
                // server error or returns an empty list; an empty list changes nothing on screen.
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    BaseEntity entity = response.getBaseEntity();
                    if (entity.getCode() == 0) {
                        WrongBookListEntity wrongBookListEntity = (WrongBookListEntity) response.getBaseEntity();
                        if (!wrongBookListEntity.getWrongBooks().isEmpty()) {
                            updateWrongBook(wrongBookListEntity, getWrongBookResponse);
                            refreshView();
                        }
                    } else {
                        NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                }
                dismissLoadingView();
            }
        } else if (response instanceof UpdateBookIdResponse) {
            // 接受更新错题收藏夹成功的回调
            UpdateBookIdResponse updateBookIdResponse = (UpdateBookIdResponse) response;
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    // State 1 clears every mark first and then marks all records of the requested
                    // entry, so after an add only one entry is marked locally.
                    if (updateBookIdResponse.getState() == 1) {
                        NormalUtil.showToast(mBaseActivity, R.string.wrong_book_mark_add_success);
                        for (WrongBookEntity wrongBookEntity : mNewWrongBooks) {
                            wrongBookEntity.setMark(false);
                            if (wrongBookEntity.getId().equals(updateBookIdResponse.getWrongBookId())) {
                                wrongBookEntity.setMark(true);
                            }
                        }
                    } else {
                        NormalUtil.showToast(mBaseActivity, R.string.gradezone_del_success);
                        // A removal clears the mark only on the records of the requested entry and
                        // leaves the others as they are.
                        for (WrongBookEntity wrongBookEntity : mNewWrongBooks) {
                            if (wrongBookEntity.getId().equals(updateBookIdResponse.getWrongBookId())) {
                                wrongBookEntity.setMark(false);
                            }
                        }
                    }
                    refreshView();
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener      = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // The pager position is stored before refreshing, because refreshView reads the record
            // at mPos.
            mPos = position;
            refreshView();
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };

    private MyViewPager.OnPagerMoveListener mOnPagerMoveListener = 
            new MyViewPager.OnPagerMoveListener() {

        @Override
        public void pagerMove(boolean left)
        {
            // Paging loads start only when the user drags past an end: left at position 0 loads
            // earlier data, and right at the last URL index loads later data.
            if (left) {
                if (mViewPager.getCurrentItem() <= 0) {
                    prePage();
                }
            } else {
                if (mViewPager.getCurrentItem() >= mUrls.length - 1) {
                    nextPage();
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
            case R.id.btn_bookmark:
                Button bt = (Button) findViewById(R.id.btn_bookmark);
                // The request asks for the opposite of the button's current selected state, which
                // refreshView set from the record's mark.
                requestUpdateBookId(!bt.isSelected());
                break;
            default:
                break;
            }
        }
    };
}
