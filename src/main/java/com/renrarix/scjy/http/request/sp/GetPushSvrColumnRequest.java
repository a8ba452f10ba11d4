/*
 * Builds a GetPushSvrColumn call on host type 10. It sends the token and one service number id as
 * decimal text, the same parameters as the detail request.
 */
package com.renrarix.scjy.http.request.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 服务号菜单
 */
public class GetPushSvrColumnRequest extends HttpRequest
{
	public GetPushSvrColumnRequest(Class<? extends BaseEntity> baseEntityClass, String token, int svrNumberId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 10;
		mUrl = "GetPushSvrColumn";
		mParams.put("Token", token);
		mParams.put("SvrNumberId", "" + svrNumberId);
	}
}
