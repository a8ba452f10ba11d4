/*
 * Shows one text, passed in the launching Intent under EXTRA_ENTITY, in tv_content, with a back
 * button that closes the screen.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 访客事由详情
 */
public class ReasonDetailActivity extends BaseActivity {
	/**
	 * Intent key for the string shown in tv_content. It is read with getStringExtra in initViews.
	 */
	public static final String EXTRA_ENTITY = "extra_entity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reason_detail);
		initViews();
	}

	private void initViews() {
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		TextView tv = (TextView) findViewById(R.id.tv_content);
		tv.setText(getIntent().getStringExtra(EXTRA_ENTITY));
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
}
