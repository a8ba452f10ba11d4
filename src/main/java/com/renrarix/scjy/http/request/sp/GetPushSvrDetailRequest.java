/*
 * Builds a GetPushSvrDetail call on host type 10. Its parameters match GetPushSvrColumnRequest
 * exactly, so only the endpoint name separates the two.
 */
package com.renrarix.scjy.http.request.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 服务号详情
 */
public class GetPushSvrDetailRequest extends HttpRequest
{
	public GetPushSvrDetailRequest(Class<? extends BaseEntity> baseEntityClass, String token, int svrNumberId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 10;
		mUrl = "GetPushSvrDetail";
		mParams.put("Token", token);
		mParams.put("SvrNumberId", "" + svrNumberId);
	}
}
