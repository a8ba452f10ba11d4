/*
 * Shows one service entry's web page in a WebView, titled with the entry's name, after reading
 * that entry from the launching intent. The school code is appended to the page URL, and so is a
 * token unless the URL already has one. A loading view shows until the page finishes loading.
 * Script on the page calls back through the bridge to open detail, native or web screens. A
 * network broadcast reporting a successful unfollow of this same entry closes the screen.
 */
package com.renrarix.scjy.ui.activity.application.sp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.sp.SpEntity;
import com.renrarix.scjy.http.response.sp.NoFollowResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.account.WebActivity;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

public class SPHomeActivity extends BaseActivity {

	/**
	 * The starting intent must carry a serializable SpEntity under this key, because initViews
	 * reads it without checking for null.
	 */
	public static final String EXTRA_SP = "extra_sp";

	private SpEntity mSpEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sp_home);
		// initDatas has to run before initViews, which reads mSpEntity for the title and the URL.
		initDatas();
		initViews();
	}

	private void initDatas() {
		Intent intent = getIntent();
		mSpEntity = (SpEntity) intent.getSerializableExtra(EXTRA_SP);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initViews() {
		View v = null;
		TextView tv = null;
		WebView wv = null;

		v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(mSpEntity.getName());

		wv = (WebView) findViewById(R.id.wv);
		wv.setWebViewClient(mWebViewClient);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.addJavascriptInterface(new JsOperation(this), "client");
		// Parameters are joined with "&", so the stored URL is expected to have a query already;
		// for example "?a=1" becomes "?a=1&orgCode=X&token=T".
		String url = mSpEntity.getUrl() + "&orgCode=" + ShareManager.getUserSchoolCode(mBaseActivity);
		// The contains check avoids adding a second token when the stored URL already carries one.
		if (!url.contains("&token")) {
			url = url + "&token=" + GlobalManager.getToken(mBaseActivity);
		}
		wv.loadUrl(url);
		// The loading view stays up until mWebViewClient's onPageFinished dismisses it.
		showLoadingView();
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissLoadingView();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	};

	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof NoFollowResponse) {
			NoFollowResponse noFollowResponse = (NoFollowResponse) response;
			// Responses about other entries are ignored; the screen closes only for this
			// svrNumberId when there is no task error and the entity code is 0.
			if (mSpEntity.getSvrNumberId() == noFollowResponse.getSpEntity().getSvrNumberId()) {
				if (response.getTaskError() == AsyncTask.TaskError.NONE) {
					BaseEntity entity = response.getBaseEntity();
					if (entity.getCode() == 0) {
						finish();
					}
				}
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					finish();
					break;
			}
		}
	};

	// Bridge exposed to the page's script as "client"; the type selects which screen to open
	class JsOperation {

		Activity mActivity;

		public JsOperation(Activity activity) {
			mActivity = activity;
		}

		@JavascriptInterface
		public void test(String typeStr, String value) {
			// Both arguments arrive from page script as strings, so a non-numeric type makes
			// parseInt throw, and for types 1 and 2 so does a non-numeric value; any other type
			// number does nothing.
			int type = Integer.parseInt(typeStr);
			switch (type) {
				case 1:
					Intent intent1 = new Intent(mBaseActivity, SPInfoActivity.class);
					intent1.putExtra("extra_sp", mSpEntity);
					intent1.putExtra("extra_column_id", Long.parseLong(value));
					startActivity(intent1);
					break;
				case 2:
					XxtUtil.startActivity(mBaseActivity, Integer.parseInt(value));
					break;
				case 3:
					Intent intent3 = new Intent(mBaseActivity, WebActivity.class);
					intent3.putExtra("extra_title", mSpEntity.getName());
					intent3.putExtra("extra_url", value);
					startActivity(intent3);
					break;
				case 4:
					// Type 4 opens only when the value's host equals the entry URL's host,
					// ignoring case, and a missing entry host stops it; the token, svrid and
					// orgCode are then appended with "&".
					String spHost = Uri.parse(mSpEntity.getUrl()).getHost();
					if (spHost == null || !spHost.equalsIgnoreCase(Uri.parse(value).getHost())) {
						break;
					}
					Intent intent4 = new Intent(mBaseActivity, WebActivity.class);
					intent4.putExtra("extra_title", mSpEntity.getName());
					intent4.putExtra("extra_url", value + "&token=" + GlobalManager.getToken(mBaseActivity) + "&svrid=" + mSpEntity.getSvrNumberId() + "&orgCode=" + ShareManager.getUserSchoolCode(mBaseActivity));

					startActivity(intent4);
					break;
			}
		}
	}

}
