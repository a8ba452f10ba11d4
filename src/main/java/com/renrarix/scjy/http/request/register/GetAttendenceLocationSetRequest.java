/*
 * Builds a GetAttendenceLocationSet call on host type 18 carrying only the token. The endpoint
 * string is sent exactly as spelled here.
 */
package com.renrarix.scjy.http.request.register;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 定位考勤的地点设置
 */
public class GetAttendenceLocationSetRequest extends HttpRequest
{
	public GetAttendenceLocationSetRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 18;
		mUrl = "GetAttendenceLocationSet";
		mParams.put("Token", token);
	}
}
