/*
 * Shows a full-screen intro pager and, when the pager reports a skip, opens the next screen. On
 * creation it marks the first start as done and reads three extras from the launching intent: a
 * token-valid flag, a share image URL and a skip type. skip() uses these to open the guard home,
 * the home screen or login, then finishes this activity.
 */
package com.renrarix.scjy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.account.LoginActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.scjy.ui.adapter.BootPagerAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 引导页Activity
 *
 */
public class BootPagerActivity extends BaseActivity
{
	public static final String EXTRA_TOKEN_OK = "extra_token_ok";
	private boolean mTokenOk;
	private int mAppSkipType = 0;
	//图片的地址
	public static String SHARE_IMAGE_URL="share_image_url";
	private String shareImageUrl="";


	private BootPagerAdapter.OnSkipListener mOnSkipListener = new BootPagerAdapter.OnSkipListener() {

		@Override
		public void onSkip() {
			skip();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the launcher passes no skip type; it is forwarded unchanged to home
		// or login.
		this.mAppSkipType = getIntent().getIntExtra("extra_app_skip_type", 0);
		NormalUtil.setFullScreen(mBaseActivity);
		setContentView(R.layout.activity_bootpager);
		initData();
		initViews();
	}

	private void initData() {
		// Cleared as soon as the pager is created, whether or not the user later skips.
		ShareManager.setFirstStart(mBaseActivity, false);
		// A missing extra counts as an invalid token, so the user is sent to login.
		mTokenOk = getIntent().getBooleanExtra(EXTRA_TOKEN_OK, false);
		// Null when absent; skip() checks it with StringUtil.isEmpty before forwarding it.
		shareImageUrl = getIntent().getStringExtra(SHARE_IMAGE_URL);
	}

	private void initViews() {
		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		BootPagerAdapter adapter = new BootPagerAdapter(mBaseActivity);
		adapter.setOnSkipListener(mOnSkipListener);
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
	}

	private void skip(){
		// With a valid token, guard accounts open GuardHomeActivity without the share URL or skip
		// type, and all other accounts open HomeActivity with them.
		if(mTokenOk)
		{
			if(XxtUtil.isGuardAccount(mBaseActivity))
			{
				Intent intent = new Intent(mBaseActivity, GuardHomeActivity.class);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(mBaseActivity, HomeActivity.class);
				if(!StringUtil.isEmpty(shareImageUrl)){
					intent.putExtra(HomeActivity.SHARE_IMAGE_URL, shareImageUrl);
				}
				intent.putExtra("extra_app_skip_type", mAppSkipType);
				startActivity(intent);
			}
		}
		else
		{
			Intent intent = new Intent(mBaseActivity, LoginActivity.class);
			if(!StringUtil.isEmpty(shareImageUrl)){
				intent.putExtra(LoginActivity.SHARE_IMAGE_URL, shareImageUrl);
			}
			intent.putExtra("extra_app_skip_type", mAppSkipType);
			startActivity(intent);
		}
		// Runs on every branch, so pressing back on the next screen does not return to the pager.
		finish();
	}
}
