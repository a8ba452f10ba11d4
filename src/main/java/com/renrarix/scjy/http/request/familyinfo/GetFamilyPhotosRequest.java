/*
 * Builds the GetFamilyPhotos call: it sets the reply entity class, host type 15 and the path, and
 * passes the token as its only parameter.
 */
package com.renrarix.scjy.http.request.familyinfo;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 家庭成员照片
 */
public class GetFamilyPhotosRequest extends HttpRequest
{
	public GetFamilyPhotosRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "GetFamilyPhotos";
		mParams.put("Token", token);
	}
}
