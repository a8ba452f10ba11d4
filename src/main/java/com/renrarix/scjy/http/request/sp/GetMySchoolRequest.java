/*
 * Builds a GetMySchool call on host type 10 whose only parameter is the token, so nothing beyond
 * the session selects the school.
 */
package com.renrarix.scjy.http.request.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 我的学校的服务号
 */
public class GetMySchoolRequest extends HttpRequest
{
	public GetMySchoolRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 10;
		mUrl = "GetMySchool";
		mParams.put("Token", token);
	}
}
