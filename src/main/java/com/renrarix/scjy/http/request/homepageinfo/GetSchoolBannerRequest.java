/*
 * Builds a GetSchoolBanner call on host type 16. Its token and school code parameters match
 * GetMyCardFunctionRequest, and only the endpoint name differs.
 */
package com.renrarix.scjy.http.request.homepageinfo;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 首页轮播广告
 */
public class GetSchoolBannerRequest extends HttpRequest
{
	public GetSchoolBannerRequest(Class<? extends BaseEntity> baseEntityClass, String token, String schoolCode)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 16;
		mUrl = "GetSchoolBanner";
		mParams.put("Token", token);
		mParams.put("SchoolCode", schoolCode);
	}
}
