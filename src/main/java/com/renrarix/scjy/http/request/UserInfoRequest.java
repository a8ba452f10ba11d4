/*
 * Asks the "GetUserInfo" endpoint for user info, sending only the caller's token.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class UserInfoRequest extends HttpRequest
{

	public UserInfoRequest(Class<? extends BaseEntity> baseEntityClass, String Token)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 1;
		mUrl = "GetUserInfo";

		mParams.put("Token", Token);
	}
}
