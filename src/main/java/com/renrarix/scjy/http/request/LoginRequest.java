/*
 * Builds a Login request on host type 1 that sends the school code as Orgcode and the user name
 * and password as Username and Password. No token is involved.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class LoginRequest extends HttpRequest
{
	public LoginRequest(Class<? extends BaseEntity> entityClass, String schoolCode, String userName, String pasCode)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "Login";
		mParams.put("Orgcode", schoolCode);
		mParams.put("Username", userName);
		mParams.put("Password", pasCode);
	}
}
