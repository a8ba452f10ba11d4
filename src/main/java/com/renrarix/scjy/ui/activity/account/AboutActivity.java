/*
 * Shows contact details and the app version, taking the details from an AboutInfoEntity passed as
 * a serializable intent extra. The phone row gets a click listener only when a phone number is
 * shown, and tapping it passes that number to ComponentInteractive.launchPhone. initData must run
 * before initViews, because initViews reads the entity's fields directly.
 */
package com.renrarix.scjy.ui.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.AboutInfoEntity;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.android.ComponentInteractive;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * <关于>页面
 * 
 */
public class AboutActivity extends BaseActivity
{
	public static final String		EXTRA_INFO			= "extra_info";

	private AboutInfoEntity			mAboutInfoEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		initData();
		initViews();
	}

	private void initData()
	{
		// A missing extra gives null here, and initViews reads it with no null check, so callers
		// must always supply EXTRA_INFO.
		mAboutInfoEntity = (AboutInfoEntity)getIntent().getSerializableExtra(EXTRA_INFO);
	}

	private void initViews()
	{
		TextView tvPhone = (TextView)findViewById(R.id.tv_phone);
		tvPhone.setText(mAboutInfoEntity.getTel());
		TextView tvSQQ = (TextView)findViewById(R.id.tv_sqq);
		tvSQQ.setText(mAboutInfoEntity.getSQQ());
		TextView tvTQQ = (TextView)findViewById(R.id.tv_tqq);
		tvTQQ.setText(mAboutInfoEntity.getTQQ());

		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_phone);
		// The check reads back the text just set from getTel(); when it is empty the row has no
		// listener and a tap does nothing.
		if(!StringUtil.isEmpty(tvPhone.getText().toString()))
		{
			v.setOnClickListener(mOnClickListener);
		}

		// 版本需要动态获取
		TextView tv = (TextView)findViewById(R.id.tv_ver);
		// The value from AppInfoUtil.getVersionName is filled into the about_content format
		// string, so the version follows the installed build.
		String str = getString(R.string.about_content, AppInfoUtil.getVersionName(mBaseActivity));
		tv.setText(str);
	}

	private android.view.View.OnClickListener	mOnClickListener	= new android.view.View.OnClickListener()
																	{
																		@Override
																		public void onClick(View v)
																		{
																			switch (v.getId())
																			{
																				case R.id.btn_back:
																					finish();
																					break;
																				case R.id.rl_phone:
																					// The number is read from the view, which holds the
																					// same text initViews set from the entity.
																					TextView tv = (TextView) findViewById(R.id.tv_phone);
																					String mobile = tv.getText().toString();
																					// This case is reached only with a non-empty number,
																					// because the listener is attached to this row only
																					// then.
																					ComponentInteractive.launchPhone(mBaseActivity, mobile);
																					break;
																				default:
																					break;
																			}
																		}
																	};
}
