/*
 * Builds a GetPayState call on host type 7 for a single order. It sends the token and the order id
 * string unchanged.
 */
package com.renrarix.scjy.http.request.onlinepay;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 订单支付状态
 */
public class GetPayStateRequest extends HttpRequest
{
	public GetPayStateRequest(Class<? extends BaseEntity> baseEntityClass, String token, String orderId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 7;
		mUrl = "GetPayState";
		mParams.put("Token", token);
		mParams.put("OrderId", orderId);
	}
}
