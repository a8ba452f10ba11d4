/*
 * Builds a GetPayList page request on host type 7. The maxId and states strings are put as given,
 * while pageSize is converted, so 20 is sent as "20".
 */
package com.renrarix.scjy.http.request.onlinepay;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 缴费单列表，states 为状态列表如 "0,4"
 */
public class GetPayListRequest extends HttpRequest
{
	public GetPayListRequest(Class<? extends BaseEntity> baseEntityClass, String token, String maxId, int pageSize, String states)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 7;
		mUrl = "GetPayList";
		mParams.put("Token", token);
		mParams.put("MaxId", maxId);
		mParams.put("PageSize", "" + pageSize);
		mParams.put("States", states);
	}
}
