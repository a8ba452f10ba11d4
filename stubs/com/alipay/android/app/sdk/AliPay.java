// Stand-in for the Alipay mobile SDK's com.alipay.android.app.sdk.AliPay (billing; not served by any registry).
// No payment is made here: pay() answers in the SDK's result form that the order was not paid
// (resultStatus 6001, the user left the cashier). Only a test's own call to setPaid(true) makes it
// answer 9000 (paid) for the orders that follow; as Alipay does, it then notifies the order's notify_url
// (a form POST, param "order": the signed order string).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay
{
	private static volatile boolean sPaid;

	private final Activity mActivity;
	private final Handler mHandler;

	public AliPay(Activity activity, Handler handler)
	{
		mActivity = activity;
		mHandler = handler;
	}

	/** For tests only: whether the stand-in answers the following orders as paid. */
	public static void setPaid(boolean paid)
	{
		sPaid = paid;
	}

	public String pay(String orderInfo)
	{
		if (orderInfo == null || orderInfo.length() == 0)
			return "resultStatus={4001};memo={order info is empty};result={}";
		if (sPaid)
		{
			notifyPaid(orderInfo);
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={user cancelled the payment};result={}";
	}

	private static void notifyPaid(String orderInfo)
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("notify_url=\"([^\"]*)\"").matcher(orderInfo);
		try
		{
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(java.net.URLDecoder.decode(m.find() ? m.group(1) : "", "UTF-8")).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(("order=" + java.net.URLEncoder.encode(orderInfo, "UTF-8")).getBytes("UTF-8"));
			c.getInputStream().close();
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
		}
	}
}
