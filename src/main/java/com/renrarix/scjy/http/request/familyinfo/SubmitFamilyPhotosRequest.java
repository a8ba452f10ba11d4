/*
 * Builds the SubmitFamilyPhotos call on host type 15 with the token and the photo list, which is
 * sent as the caller's string without any checking.
 */
package com.renrarix.scjy.http.request.familyinfo;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 保存家庭成员照片信息，photos 为 [{OrderId,TagId,Name,Memo}]
 */
public class SubmitFamilyPhotosRequest extends HttpRequest
{
	public SubmitFamilyPhotosRequest(Class<? extends BaseEntity> baseEntityClass, String token, String photos)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "SubmitFamilyPhotos";
		mParams.put("Token", token);
		mParams.put("Photos", photos);
	}
}
