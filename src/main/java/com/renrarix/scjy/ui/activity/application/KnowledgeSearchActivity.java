/*
 * Looks up a typed word on one of three web reference sites and shows the result page in an
 * embedded WebView. onCreate reads the saved engine index into mType, then wires up the buttons,
 * the WebView clients and a drop-down popup holding three engine buttons. One shared click
 * listener handles every button. Search builds a URL for the current mType and loads it. Picking
 * an engine updates the label, stores the choice through ShareManager and searches again when text
 * is present. mType must stay within 0 to 2 because it indexes the options array and selects the
 * URL case.
 */
package com.renrarix.scjy.ui.activity.application;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class KnowledgeSearchActivity extends BaseActivity
{
    /**
     * These values are also the indexes into R.array.knowledge_search_options and match the tags
     * 0, 1 and 2 set on the popup buttons, so their order must follow that array.
     */
    public static final int SEARCH_TYPE_BAIDU   = 0;//百度
    public static final int SEARCH_TYPE_YOUDAO  = 1;//有道
    public static final int SEARCH_TYPE_HANDIAN = 2;//汉典

    private ProgressBar  mWebProgressBar;
    private PopupWindow  mPopupWindow;
    /**
     * Currently selected engine, loaded from ShareManager in initData and replaced whenever a
     * popup engine button is clicked.
     */
    private int          mType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_search);
        // initData has to run first, because initViews labels the options button by indexing the
        // array with mType.
        initData();
        initViews();
    }

    private void initData()
    {
        mType = ShareManager.getSearchType(mBaseActivity);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews()
    {
        View nView = findViewById(R.id.btn_back);
        nView.setOnClickListener(mOnClickListener);

        nView = findViewById(R.id.bt_search);
        nView.setOnClickListener(mOnClickListener);

        mWebProgressBar = (ProgressBar) findViewById(R.id.webProgressBar);

        Button btOptions = (Button) findViewById(R.id.bt_search_options);
        btOptions.setOnClickListener(mOnClickListener);
        // A stored type outside the array's length would throw here, since the value is used as an
        // index without a check.
        btOptions.setText(getResources().getStringArray(R.array.knowledge_search_options)[mType]);


        WebView wv = (WebView) findViewById(R.id.wv);
        wv.setOnTouchListener(new View.OnTouchListener()
        {

            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false leaves the touch for the WebView to handle normally once it has
                // taken focus.
                wv.requestFocus();
                return false;
            }
        });

        wv.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);

                mWebProgressBar.setProgress(newProgress);
                // The bar is hidden only at 100 percent, and goSearch makes it visible again
                // before each new load.
                if (newProgress == 100)
                {
                    mWebProgressBar.setVisibility(View.GONE);
                }
            }
        });

        wv.setFocusable(true);
        wv.setFocusableInTouchMode(true);
        wv.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Each finished page is scrolled back to its top-left corner.
                wv.scrollTo(0, 0);
            }
        });

        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);

        mPopupWindow = new PopupWindow(mBaseActivity);
        View contentView = mLayoutInflater.inflate(R.layout.item_knowledge_search_type, null);
        mPopupWindow.setContentView(contentView);

        int width = getResources().getDimensionPixelSize(R.dimen.size65);
        int height = getResources().getDimensionPixelSize(R.dimen.size110);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform releases.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);


        nView = contentView.findViewById(R.id.btn_baidu);
        // The tag carries the engine index, which the click listener reads back with
        // Integer.parseInt(v.getTag().toString()).
        nView.setTag(0);
        nView.setOnClickListener(mOnClickListener);

        nView = contentView.findViewById(R.id.btn_youdao);
        nView.setTag(1);
        nView.setOnClickListener(mOnClickListener);

        nView = contentView.findViewById(R.id.btn_handian);
        nView.setTag(2);
        nView.setOnClickListener(mOnClickListener);
    }

    private void selectOptionMethod()
    {
        View ll = findViewById(R.id.ll_search);
        mPopupWindow.showAsDropDown(ll, 0, 0);
    }

    private void goSearch() throws UnsupportedEncodingException
    {
        EditText et = (EditText) findViewById(R.id.et_select_content);
        // The untrimmed text is form-encoded as UTF-8, so "new word" becomes "new+word". Emptiness
        // is tested on the trimmed text, so input made only of spaces shows the toast and loads
        // nothing.
        String decodeKey = URLEncoder.encode(et.getText().toString(), "UTF-8");
        if (StringUtil.isEmpty(et.getText().toString().trim()))
        {
            NormalUtil.showToast(mBaseActivity, R.string.knowledge_search_empty);
        } else
        {
            mWebProgressBar.setVisibility(View.VISIBLE);
            NormalUtil.hideSoftInput(mBaseActivity, et);
            // An mType outside 0 to 2 matches no case, so nothing loads while the progress bar
            // stays visible.
            switch (mType)
            {
                case SEARCH_TYPE_BAIDU:
                {
                    String url = "http://wapbaike.baidu.com/search/word?word=" + decodeKey + "&pic=1&sug=1";
                    // For Chinese input the Baidu URL adds encoding and original-query parameters,
                    // and the encoded key appears twice in it.
                    if (StringUtil.isChinese(et.getText().toString()))
                    {
                        url = "http://wapbaike.baidu.com/search/word?word=" + decodeKey + "&pic=1&sug=1&enc=utf8&oq=" + decodeKey + "&rsp=%5Bobject+Object%5D";
                    }
                    loadUrl(url);
                    break;
                }
                case SEARCH_TYPE_YOUDAO:
                {
                    String url = "http://m.youdao.com/dict?le=eng&q=" + decodeKey;
                    loadUrl(url);
                    break;
                }
                case SEARCH_TYPE_HANDIAN:
                {
                    String url = "http://www.zdic.net/search/?c=3&q=" + decodeKey;
                    loadUrl(url);
                    break;
                }
            }
        }
    }

    private void loadUrl(String url)
    {
        WebView wv = (WebView) findViewById(R.id.wv);
        try
        {
            // clearCache(true) clears the WebView's cache, including files on disk, right after
            // the load is issued. If a NullPointerException is thrown, the error string is shown
            // as inline HTML instead.
            wv.loadUrl(url);
            wv.clearCache(true);
        } catch (NullPointerException e)
        {
            wv.loadData(getString(R.string.knowledge_search_network_error), "text/html; charset=UTF-8", null);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Back closes the screen. Search and engine selection both go through goSearch, whose
            // encoding exception is only printed.
            switch (v.getId())
            {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.bt_search:
                    try
                    {
                        goSearch();
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case R.id.bt_search_options:
                    selectOptionMethod();
                    break;

                case R.id.btn_baidu:
                case R.id.btn_youdao:
                case R.id.btn_handian:
                {
                    EditText et = (EditText) findViewById(R.id.et_select_content);
                    Button btOptions = (Button) findViewById(R.id.bt_search_options);

                    int type = Integer.parseInt(v.getTag().toString());
                    btOptions.setText(getResources().getStringArray(R.array.knowledge_search_options)[type]);
                    // mType is set before goSearch so that the repeated search uses the new
                    // engine. Saving the type means the next onCreate starts with it.
                    mType = type;
                    ShareManager.setSearchType(mBaseActivity, type);

                    mPopupWindow.dismiss();

                    // With an empty or blank field, picking an engine only changes the setting and
                    // shows no toast.
                    if (!StringUtil.isEmpty(et.getText().toString().trim()))
                    {
                        try
                        {
                            goSearch();
                        } catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };
}
