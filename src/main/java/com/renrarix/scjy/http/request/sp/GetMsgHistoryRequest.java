/*
 * Builds a GetMsgHistory page request on host type 10 with both ids converted to decimal strings.
 * Note the argument order: lastMsgId comes before svrNumberId, unlike the other sp requests.
 */
package com.renrarix.scjy.http.request.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 服务号历史消息，lastMsgId 为 0 时从最新开始
 */
public class GetMsgHistoryRequest extends HttpRequest
{
	public GetMsgHistoryRequest(Class<? extends BaseEntity> baseEntityClass, String token, int lastMsgId, int svrNumberId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 10;
		mUrl = "GetMsgHistory";
		mParams.put("Token", token);
		mParams.put("LastMsgId", "" + lastMsgId);
		mParams.put("SvrNumberId", "" + svrNumberId);
	}
}
