/*
 * Shows one online payment and, in pay-list mode, pays it through Alipay. initData reads the mode
 * and the OnlinePayEntity from the intent, and initViews fills the fields, hiding the pay controls
 * in log mode. Paying is a chain: doAlipay fetches the Alipay config, broadcastHttp builds the
 * order string and runs AliPay.pay on a worker thread, and the result comes back to handleMessage
 * through mHandler. A success status, or a server check reporting the order paid, leads to
 * alipaySuccess, which opens the success screen and returns the entity to the caller with
 * RESULT_OK.
 */
package com.renrarix.scjy.ui.activity.application.onlinepay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.onlinepay.AlipayEntity;
import com.renrarix.scjy.data.entity.onlinepay.OnlinePayEntity;
import com.renrarix.scjy.data.entity.onlinepay.PayResultEntity;
import com.renrarix.scjy.http.request.onlinepay.GetAlipayConfigRequest;
import com.renrarix.scjy.http.request.onlinepay.GetPayStateRequest;
import com.renrarix.scjy.http.response.onlinepay.GetAlipayConfigResponse;
import com.renrarix.scjy.http.response.onlinepay.GetPayStateResponse;
import com.renrarix.scjy.manager.AlipayManager;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

public class OnlinePayDetailsActivity extends BaseActivity
{
	/**
	 * Chosen through EXTRA_TYPE, with list mode as the default: list mode shows the pay button and
	 * an editable note, while log mode shows the stored note read-only and picks its titles from
	 * the pay state.
	 */
	public static final int		TYPE_PAY_LIST				= 0;
	public static final int		TYPE_PAY_LOG				= 1;

	public static final String	EXTRA_TYPE					= "extra_type";
	public static final String	EXTRA_ENTITY				= "extra_entity";

	/**
	 * The what code of the message the pay thread posts to mHandler with the Alipay result string.
	 */
	public static final int		MSG_ALIPAY_RESULT			= 1;

	private int					mType;
	private OnlinePayEntity		mOnlinePay;

	/**
	 * Stamp of the latest pay attempt, passed into both the config and the pay-state responses; a
	 * reply carrying another stamp is ignored, so a slow answer to an earlier tap cannot act on
	 * the current attempt.
	 */
	private long				mTimestamp;

	private View.OnClickListener	mOnClickListener		= new View.OnClickListener()
															{

																@Override
																public void onClick(View v)
																{
																	switch (v.getId())
																	{
																		case R.id.btn_back:
																			finish();
																			break;
																		case R.id.ib_pay:
																			doAlipay();
																			break;
																	}
																}
															};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinepay_details);
		initData();
		initViews();
	}

	private void initData()
	{
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_PAY_LIST);
		mOnlinePay = (OnlinePayEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.ib_pay);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.ll_pay);
		v.setVisibility(mType == TYPE_PAY_LIST ? View.VISIBLE : View.GONE);

		v = findViewById(R.id.et_pay_instruction);
		v.setVisibility(mType == TYPE_PAY_LIST ? View.VISIBLE : View.GONE);

		TextView tv = (TextView) findViewById(R.id.title);
		if (mType == TYPE_PAY_LIST)
		{
			tv.setText(R.string.online_pay_title);
		} else
		{
			// Pay state 3 selects the refund title; every other state gets the plain detail title.
			tv.setText(mOnlinePay.getPayState() == 3 ? R.string.online_pay_refund_title : R.string.online_pay_detail);
		}

		tv = (TextView) findViewById(R.id.tv);
		if (mType == TYPE_PAY_LIST)
		{
			tv.setText(R.string.online_pay_cost_title);
		} else
		{
			tv.setText(mOnlinePay.getPayState() == 3 ? R.string.online_pay_cost_refund
				: R.string.online_pay_cost_successed);
		}

		TextView tv_pay_instruction = (TextView) findViewById(R.id.tv_pay_instruction);
		tv_pay_instruction.setVisibility(mType != TYPE_PAY_LIST ? View.VISIBLE : View.GONE);
		tv_pay_instruction.setText(mOnlinePay.getInstruction());

		TextView tv_cost = (TextView) findViewById(R.id.tv_cost);
		// The amount is formatted into the online_pay_cost string resource.
		tv_cost.setText(getString(R.string.online_pay_cost, mOnlinePay.getPayAmount()));

		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(mOnlinePay.getProjectName());

		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(mOnlinePay.getDuring());

		TextView tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_end_time.setText(mOnlinePay.getPayEndDate());
	}

	private void doAlipay()
	{
		// The loading view stays up until a config reply with the matching stamp arrives.
		showLoadingView();
		mTimestamp = System.currentTimeMillis();
		GetAlipayConfigRequest request = new GetAlipayConfigRequest(AlipayEntity.class, GlobalManager.getToken(mBaseActivity));
		GetAlipayConfigResponse response = new GetAlipayConfigResponse(mTimestamp);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_ALIPAY_RESULT:
				if (msg.obj != null)
				{
					// 判断resultStatus 为“9000”则代表支付成功
					String result = msg.obj.toString();
					String tradeStatus = "resultStatus={";
					// Example: for "resultStatus={9000};memo={}" the start is 0 + 14 = 14 and the
					// end is 18, so substring(14, 18) yields "9000".
					int imemoStart = result.indexOf("resultStatus=");
					imemoStart += tradeStatus.length();
					int imemoEnd = result.indexOf("};memo=");
					if (result.substring(imemoStart, imemoEnd).equals("9000"))
					{
						alipaySuccess();
					} else
					{
						// 如果直接返回支付失败，则尝试去后台取支付回调结果，以免客户端回调失败
						checkPay();
					}
				}
				break;
		}
	}

	private void checkPay()
	{
		// Asks the server for this order's pay state; the reply carries the same mTimestamp so it
		// passes the stamp check in broadcastHttp.
		GetPayStateRequest request = new GetPayStateRequest(PayResultEntity.class, GlobalManager.getToken(mBaseActivity),
			mOnlinePay.getOrderId());
		GetPayStateResponse response = new GetPayStateResponse(mTimestamp);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void alipaySuccess()
	{
		// The success screen is started before finish so it replaces this one, and the result
		// carries the entity so OnlinePayActivity can drop that order by ID.
		Intent intent = new Intent(this, OnlinePaySuccessActivity.class);
		intent.putExtra(OnlinePaySuccessActivity.EXTRA_ENTITY, mOnlinePay);
		startActivity(intent);

		Intent in = new Intent();
		in.putExtra(EXTRA_ENTITY, mOnlinePay);
		setResult(RESULT_OK, in);
		finish();
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetAlipayConfigResponse)
		{
			GetAlipayConfigResponse alipayResponse = (GetAlipayConfigResponse) response;
			if (alipayResponse.getTimestamp() == mTimestamp)
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					AlipayEntity entity = (AlipayEntity) response.getBaseEntity();
					if (entity.getCode() == 0)
					{
						EditText et_pay_instruction = (EditText) findViewById(R.id.et_pay_instruction);
						// The user's note is trimmed and passed with a full-width bar in front,
						// together with the order ID, title and amount, to build the Alipay order
						// string.
						String instruction = et_pay_instruction.getText().toString().trim();
						final String orderInfo = AlipayManager.getNewOrderInfo(entity, "" + mOnlinePay.getOrderId(),
							mOnlinePay.getTitle(), "｜" + instruction, mOnlinePay.getPayAmount());

						// AliPay.pay returns its result from the call itself, so it runs off the
						// main thread; the result goes back as MSG_ALIPAY_RESULT to handleMessage.
						Thread payThread = new Thread()
						{
							@Override
							public void run()
							{
								AliPay alipay = new AliPay(OnlinePayDetailsActivity.this, mHandler);

								String result = alipay.pay(orderInfo);
								Message msg = new Message();
								msg.what = MSG_ALIPAY_RESULT;
								msg.obj = result;
								mHandler.sendMessage(msg);
							};
						};
						payThread.start();
					} else
					{
						NormalUtil.showToast(mBaseActivity, entity.getErrReason());
					}
				} else
				{
					NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				}
				// Dismissed after success or either error; on success the pay thread has already
				// been started.
				dismissLoadingView();
			}
		} else if (response instanceof GetPayStateResponse)
		{
			GetPayStateResponse payStateResponse = (GetPayStateResponse) response;
			if (payStateResponse.getTimestamp() == mTimestamp)
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					PayResultEntity entity = (PayResultEntity) response.getBaseEntity();
					if (entity.getCode() == 0)
					{
						// When the order is not paid or the check fails, nothing happens and the
						// user stays on this screen and can tap pay again.
						if (entity.isPaySuccess())
						{
							alipaySuccess();
						}
					}
				}
			}
		}
	}
}
