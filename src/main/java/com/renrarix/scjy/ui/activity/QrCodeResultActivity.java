/*
 * Shows the outcome of a QR scan: it reads a result type and a message from the launching intent,
 * then shows the message and a success or failure image, with a back button that closes the
 * screen. onCreate sets the layout before initDatas and initViews, because initViews looks up
 * views by id and needs the incoming data already read.
 */
package com.renrarix.scjy.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 二维码练到反馈页面
 */
public class QrCodeResultActivity extends BaseActivity
{
	/** extra */
	public static final String EXTRA_RESULT_TYPE = "extra_result_type";
	public static final String EXTRA_ENTITY = "extra_entity";
	/** RESULR_TPE */
	public static final int RESULR_TYPE_SUCCESS = 0;
	/**
	 * Any type other than RESULR_TYPE_SUCCESS selects the failure image, not only this value.
	 */
	public static final int RESULR_TYPE_FAIL = 1;

	/** mType */
	private int mType;
	/** mContent */
	private String mContent = "";

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_qrcode_result);
	    // datas
	    initDatas();
	    // views
	    initViews();
    }

	/**
	 * 接收传递的数据
	 */
	private void initDatas()
	{
		// A missing type defaults to success, so the success image shows unless the caller passes
		// a different value.
		mType = getIntent().getIntExtra(EXTRA_RESULT_TYPE, RESULR_TYPE_SUCCESS);
		// getStringExtra returns null when the extra is absent, which replaces the initial empty
		// string.
		mContent = getIntent().getStringExtra(EXTRA_ENTITY);
	}

	/**
	 * 初始化组件
	 */
	private void initViews()
	{
		/** btn_back */
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		/** tv_state */
		TextView tv = (TextView)findViewById(R.id.tv_state);
		tv.setText(mContent);

		/** iv_state */
		ImageView iv = (ImageView)findViewById(R.id.iv_state);
		/** 根据数据类型显示不同的背景 */
		iv.setBackgroundResource(
		        mType == RESULR_TYPE_SUCCESS ? R.drawable.ic_patrol_sign_success : R.drawable.ic_patrol_sign_fail);
	}

	/**
	 * 点击事件响应
	 */
	private android.view.View.OnClickListener mOnClickListener = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				// The back button is the only view with this listener, so it is the only id
				// handled.
				case R.id.btn_back:
					finish();
					break;
			}
		}
	};
}
