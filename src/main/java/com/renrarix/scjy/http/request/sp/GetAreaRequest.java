/*
 * Builds a GetArea call on host type 10. The type is sent as decimal text and areaCode is put as
 * given, so the caller picks the level.
 */
package com.renrarix.scjy.http.request.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 地区列表，areaCode 为空时取省级
 */
public class GetAreaRequest extends HttpRequest
{
	public GetAreaRequest(Class<? extends BaseEntity> baseEntityClass, String token, int type, String areaCode)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 10;
		mUrl = "GetArea";
		mParams.put("Token", token);
		mParams.put("Type", "" + type);
		mParams.put("AreaCode", areaCode);
	}
}
