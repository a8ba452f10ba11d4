/*
 * Builds the avatar upload. The token and serial number are read from GlobalManager with the given
 * context and joined into the URL path. The local image file goes under "filename".
 */
package com.renrarix.scjy.http.request;

import android.content.Context;

import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 
 * @Description: 更新用户头像
 */
public class UpdateUserLogoRequest extends HttpRequest
{

	public UpdateUserLogoRequest(Class<? extends BaseEntity> baseEntityClass, Context context, String fileName,
			String picsize)
	{

		mBaseEntityClass = baseEntityClass;
		String Token = GlobalManager.getToken(context);
		mHostAddressType = 3;
		// With token "t1", picsize "100" and SN "s9", the URL is "UpdateUserLogo/t1/100/s9/jpg".
		// The parts are joined without encoding.
		mUrl = "UpdateUserLogo" + "/" + Token + "/" + picsize + "/" + GlobalManager.getSN(context) + "/jpg";

		mParams.put("filename", fileName);

		mHttpMethod = 2;

	}

}
