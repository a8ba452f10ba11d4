/*
 * Confirmation screen opened by OnlinePayDetailsActivity after a payment succeeds; it reads the
 * paid OnlinePayEntity from EXTRA_ENTITY and shows its amount and order ID with a time.
 */
package com.renrarix.scjy.ui.activity.application.onlinepay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.onlinepay.OnlinePayEntity;
import com.renrarix.scjy.util.normal.TimeUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

public class OnlinePaySuccessActivity extends BaseActivity
{
	/**
	 * Key under which the paid entity arrives in the starting intent.
	 */
	public static final String	EXTRA_ENTITY	= "extra_entity";

	private OnlinePayEntity		mOnlinePay;

	private View.OnClickListener	mOnClickListener	= new View.OnClickListener()
													{

														@Override
														public void onClick(View v)
														{
															switch (v.getId())
															{
																case R.id.btn_back:
																	finish();
																	break;
															}
														}
													};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinepay_success);
		initdata();
		initViews();
	}

	private void initdata()
	{
		mOnlinePay = (OnlinePayEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		TextView tv_cost = (TextView) findViewById(R.id.tv_cost);
		tv_cost.setText(mOnlinePay.getPayAmount());

		TextView tv_order = (TextView) findViewById(R.id.tv_order);
		tv_order.setText(mOnlinePay.getOrderId());

		// The time comes from the device clock when the screen is created, formatted as yyyy-MM-dd
		// HH:mm:ss, not from the entity; a recreated activity shows a new time.
		String time = TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(time);
	}
}
