/*
 * Builds a CheckToken request on host type 1 whose only parameter is the token being checked.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class CheckTokenRequest extends HttpRequest
{
	public CheckTokenRequest(Class<? extends BaseEntity> entityClass, String token)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "CheckToken";
		mParams.put("Token", token);
	}
}
