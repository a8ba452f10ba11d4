/*
 * Shows a titled web page, passed in by intent extras, in an embedded WebView with JavaScript and
 * zoom enabled. Links clicked inside the page load in the same WebView. The back button and the
 * system back key therefore step back through that history first, and close the screen only when
 * there is no earlier page. A progress bar tracks loading and hides at 100 percent.
 */
package com.renrarix.scjy.ui.activity.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 网页浏览
 */
public class WebActivity extends BaseActivity
{
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_URL = "extra_url";

	private String mTitle;
	private String mUrl;

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
				{
					// Routed through onBackPressed so the on-screen button and the system back key
					// share the same history walk.
					onBackPressed();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		initDatas();

		initViews();
	}

	private void initDatas()
	{
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		mUrl = getIntent().getStringExtra(EXTRA_URL);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		TextView tv = (TextView)findViewById(R.id.tv_title);
		tv.setText(mTitle);

		final ProgressBar pb = (ProgressBar)findViewById(R.id.webProgressBar);

		WebView wv = (WebView)findViewById(R.id.wv);
		wv.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);

				pb.setProgress(newProgress);
				// The bar is visible for any value below 100, so it reappears whenever a new page
				// starts loading.
				pb.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// 页面内的链接仍在本页打开
				view.loadUrl(url);
				// Returning true after loadUrl keeps the navigation inside this WebView instead of
				// handing the link to another app.
				return true;
			}
		});

		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(true);
		ws.setUseWideViewPort(true);
		// A wide viewport with overview mode lays pages out at their own width and zooms out to
		// fit the screen.
		ws.setLoadWithOverviewMode(true);

		wv.loadUrl(mUrl);
	}

	@Override
	public void onBackPressed()
	{
		WebView wv = (WebView)findViewById(R.id.wv);
		if (wv.canGoBack())
		{
			wv.goBack();
		}
		else
		{
			finish();
		}
	}
}
