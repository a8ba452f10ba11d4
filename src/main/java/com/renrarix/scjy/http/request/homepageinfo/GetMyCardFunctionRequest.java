/*
 * Builds a GetMyCardFunction call on host type 16, which the banner and QR sign-in requests share.
 * It sends the token and the school code unchanged.
 */
package com.renrarix.scjy.http.request.homepageinfo;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 首页功能卡片
 */
public class GetMyCardFunctionRequest extends HttpRequest
{
	public GetMyCardFunctionRequest(Class<? extends BaseEntity> baseEntityClass, String token, String schoolCode)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 16;
		mUrl = "GetMyCardFunction";
		mParams.put("Token", token);
		mParams.put("SchoolCode", schoolCode);
	}
}
