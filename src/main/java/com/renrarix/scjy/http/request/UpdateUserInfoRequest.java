/*
 * Builds a request for the "UpdateUserInfo" endpoint. The constructor stores the token, and each
 * update method adds one more field to the shared mParams. A request therefore carries only the
 * fields whose update method was called before it goes out.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class UpdateUserInfoRequest extends HttpRequest
{
	public UpdateUserInfoRequest(Class<? extends BaseEntity> baseEntityClass, String Token)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 1;
		mUrl = "UpdateUserInfo";

		mParams.put("Token", Token);
	}

	public void updatePhone(String mobile)
	{
		mParams.put("mobile", mobile);
	}

	public void updatePassword(String pwd)
	{
		mParams.put("password", pwd);
	}

	public void updateWebSign(String webSign)
	{
		mParams.put("webSign", webSign);
	}
	
	public void updateUserName(String userName)
	{
		mParams.put("userName", userName);
	}
}
