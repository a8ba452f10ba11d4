/*
 * Builds a GetPushSvrList page request on host type 10 that pages by index rather than by cursor.
 * The spType argument goes out as Type, and all three ints become decimal text.
 */
package com.renrarix.scjy.http.request.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 已关注的服务号
 */
public class GetPushSvrListRequest extends HttpRequest
{
	public GetPushSvrListRequest(Class<? extends BaseEntity> baseEntityClass, String token, int spType, int pageIndex, int pageSize)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 10;
		mUrl = "GetPushSvrList";
		mParams.put("Token", token);
		mParams.put("Type", "" + spType);
		mParams.put("PageIndex", "" + pageIndex);
		mParams.put("PageSize", "" + pageSize);
	}
}
