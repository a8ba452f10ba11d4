/*
 * Builds a GetAlipayConfig call on host type 7, which every online-pay request here uses, with
 * only the token as parameter.
 */
package com.renrarix.scjy.http.request.onlinepay;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 支付宝支付参数
 */
public class GetAlipayConfigRequest extends HttpRequest
{
	public GetAlipayConfigRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 7;
		mUrl = "GetAlipayConfig";
		mParams.put("Token", token);
	}
}
