/*
 * Builds a GetPushSvrCategory call on host type 10. The spType argument is sent under the
 * parameter name Type, as decimal text.
 */
package com.renrarix.scjy.http.request.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 服务号分类
 */
public class GetPushSvrCategoryRequest extends HttpRequest
{
	public GetPushSvrCategoryRequest(Class<? extends BaseEntity> baseEntityClass, String token, int spType)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 10;
		mUrl = "GetPushSvrCategory";
		mParams.put("Token", token);
		mParams.put("Type", "" + spType);
	}
}
