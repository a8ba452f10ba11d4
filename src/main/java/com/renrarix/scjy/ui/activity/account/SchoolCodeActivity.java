/*
 * Lets the user search schools by keyword and return the code of a checked school to the calling
 * activity. A search validates the keyword and requests page 1 with 10 results per page. Each
 * response reaches broadcastHttp, which replaces or extends the shared mSchools list, hands it to
 * the adapter and decides whether the footer row is shown. The footer also signals that more pages
 * may exist: scrolling near the end while it is visible calls loadMore for the next page of the
 * last successful search. Clearing the text resets the list, and the select button returns the
 * first checked school's org code.
 */
package com.renrarix.scjy.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.SchoolEntity;
import com.renrarix.scjy.data.entity.SchoolListEntity;
import com.renrarix.scjy.http.request.SchoolCodeRequest;
import com.renrarix.scjy.http.response.SchoolCodeResponse;
import com.renrarix.scjy.ui.adapter.SchoolCodeAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校代码
 *
 */
public class SchoolCodeActivity extends BaseActivity
{
    /**
     * Footer row kept in the list only while the last page received was full; onScroll tests its
     * visibility before loading more.
     */
    private View mFoot;
    private ListView mListView;
    private SchoolCodeAdapter mAdapter;

    /**
     * Results of the current search across all pages loaded so far; the adapter is handed this
     * same list after each change.
     */
    private List<SchoolEntity> mSchools = new ArrayList<SchoolEntity>();

    /**
     * Set by loadMore and cleared when any SchoolCodeResponse arrives, so scrolling cannot start a
     * second next-page request while one is pending.
     */
    private boolean mLoading;
    /**
     * Keyword of the last successful response; loadMore pages from it and from mBaseEntity rather
     * than the edit text, so editing the field does not change which search is continued.
     */
    private String mSearchString;
    private BaseEntity mBaseEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_school_code);

        initViews();
    }

    private void initViews()
    {
        View view = findViewById(R.id.btn_back);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.btn_selected);
        view.setEnabled(false);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.ib_search_clear);
        view.setOnClickListener(mOnClickListener);
        view.setVisibility(View.INVISIBLE);

        view = findViewById(R.id.btn_search);
        view.setOnClickListener(mOnClickListener);

        mListView = (ListView) findViewById(R.id.lv);

        view = findViewById(R.id.iv_empty);
        view.setVisibility(View.INVISIBLE);

        EditText editText = (EditText) findViewById(R.id.et_search);
        editText.addTextChangedListener(mTextWatcher);

        // The footer is added before setAdapter so the ListView wraps the adapter and lets the
        // footer be added and removed later; it is removed straight after, so no footer shows
        // before a result.
        mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        mListView.addFooterView(mFoot);
        mListView.setOnScrollListener(mOnScrollListener);
        mAdapter = new SchoolCodeAdapter(mBaseActivity);
        mListView.setAdapter(mAdapter);
        mListView.removeFooterView(mFoot);
    }

    /**
     * 查找
     */
    private void doSearch()
    {
        EditText editText = (EditText) findViewById(R.id.et_search);
        String keyword = editText.getText().toString().trim();
        // Three checks run in order before any request: empty, shorter than two characters after
        // trimming, then an exact match against a word in the filter array; each failure shows a
        // toast and returns without searching.
        if (StringUtil.isEmpty(keyword))
        {
            NormalUtil.showToast(
                    mBaseActivity,
                    R.string.school_code_search_hint);
            return;
        }
        if (keyword.length() < 2)
        {
            NormalUtil.showToast(
                    mBaseActivity,
                    R.string.school_code_must_more_two_char);
            return;
        }

        //搜索词汇过滤
        String[] filters = getResources().getStringArray(R.array.school_code_char_filter);
        for (int i = 0; i < filters.length; i++)
        {
            // Only whole-keyword, case-sensitive equality is filtered; a keyword that merely
            // contains a listed word passes.
            if (keyword.equals(filters[i]))
            {
                String msg = getString(R.string.school_code_filter, keyword);
                NormalUtil.showToast(mBaseActivity, msg);
                return;
            }
        }
        NormalUtil.hideSoftInput(mBaseActivity, editText);
        showLoadingView();
        // A new search always starts at page 1, which makes broadcastHttp clear the old results.
        startSearch(keyword, 1);
    }

    /**
     * 开始查找
     *
     * @param searchString
     * @param pageIndex
     */
    private void startSearch(String searchString, int pageIndex)
    {
        // The footer test in broadcastHttp compares the returned count with the page size the
        // entity reports.
        int pageSize = 10;
        SchoolCodeRequest request = new SchoolCodeRequest(SchoolListEntity.class, searchString,pageSize,pageIndex);
        // The response carries the keyword so the handler knows which search the page belongs to.
        SchoolCodeResponse response = new SchoolCodeResponse(searchString);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    @Override
    protected void broadcastHttp(HttpResponse response)
    {
        if (response instanceof SchoolCodeResponse)
        {
            // On success, page 1 replaces the list and later pages are appended. A server error
            // code or a network failure only shows a toast and leaves the list unchanged. In every
            // case the loading view is dismissed and mLoading is reset.
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0)
                {
                    mSearchString = ((SchoolCodeResponse) response).getSearchString();
                    mBaseEntity = baseEntity;

                    SchoolListEntity entity = (SchoolListEntity) baseEntity;
                    if (entity.getPageIndex() == 1)
                    {
                        mSchools.clear();
                    }
                    mSchools.addAll(entity.getSchools());

                    View view = findViewById(R.id.iv_empty);
                    // The empty image shows, and the select button is disabled, only when the
                    // accumulated list is empty.
                    view.setVisibility(mSchools.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                    view = findViewById(R.id.btn_selected);
                    view.setEnabled(mSchools.size() > 0);
                    mAdapter.setSchools(mSchools);
                    // The footer is removed first and re-added only for a full page: 10 schools
                    // with page size 10 keep it, while 7 schools drop it and stop further paging.
                    mListView.removeFooterView(mFoot);
                    if (entity.getSchools().size() >= entity.getPageSize())
                    {
                        mListView.addFooterView(mFoot);
                    }
                } else
                {
                    // 后台返回错误
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                }
            } else
            {
                // 网络请求错误
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
            mLoading = false;
        }
    }

    /**
     * 加载更多
     */
    private void loadMore()
    {
        // Reached only while the footer is shown, and the footer appears only after a successful
        // response, so mBaseEntity and mSearchString are set by then.
        if (!mLoading)
        {
            mLoading = true;
            startSearch(mSearchString, mBaseEntity.getPageIndex() + 1);
        }
    }

    /**
     * 清理搜索
     */
    private void clearSearch()
    {
        EditText editText = (EditText) findViewById(R.id.et_search);
        // Emptying the text also fires the text watcher's reset; the list is cleared here as well,
        // and the keyboard is reopened for a new keyword.
        editText.setText("");
        NormalUtil.showSoftInput(mBaseActivity, editText);
        mSchools.clear();
        mAdapter.setSchools(mSchools);
        mListView.removeFooterView(mFoot);
    }

    /**
     * 选择学校
     */
    private void selectSchool()
    {
        String code = "";
        // Takes the first checked school in list order; if none is checked or its org code is
        // empty, the user is prompted and the activity stays open.
        for (SchoolEntity schoolEntity : mSchools)
        {
            if (schoolEntity.isChecked())
            {
                code = schoolEntity.getOrgCode();
                break;
            }
        }
        if (StringUtil.isEmpty(code))
        {
            NormalUtil.showToast(mBaseActivity, R.string.school_code_check_prompt);
        } else
        {
            Intent intent = new Intent();
            // The code goes back to the caller under the extra key extra_school_code with
            // RESULT_OK.
            intent.putExtra("extra_school_code", code);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 事件监听
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount)
        {
            // Fires when the last visible row is within one of the end: first 5, 6 visible and 12
            // total gives 11 >= 11. The total counts the footer when it is present.
            if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1))
            {
                // Once a short page has removed the footer, this check stops paging.
                if (mFoot.isShown())
                {
                    loadMore();
                }
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // An empty field resets the screen to its initial state: no results, no empty image,
            // select disabled and the clear button hidden. Any text shows the clear button.
            if (StringUtil.isEmpty(s.toString()))
            {
                View view = findViewById(R.id.iv_empty);
                view.setVisibility(View.INVISIBLE);
                view = findViewById(R.id.btn_selected);
                view.setEnabled(false);
                view = findViewById(R.id.ib_search_clear);
                view.setVisibility(View.INVISIBLE);
                mSchools.clear();
                mAdapter.setSchools(mSchools);
                mListView.removeFooterView(mFoot);
            } else
            {
                View view = findViewById(R.id.ib_search_clear);
                view.setVisibility(View.VISIBLE);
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
                case R.id.btn_search:
                    doSearch();
                    break;
                case R.id.ib_search_clear:
                    clearSearch();
                    break;
                case R.id.btn_selected:
                    selectSchool();
                    break;
                default:
                    break;
            }
        }
    };
}
