/*
 * Builds a GetVersion request on host type 1 that carries only the token, with the entity class
 * supplied by the caller.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class CheckVersionRequest extends HttpRequest
{
	public CheckVersionRequest(Class<? extends BaseEntity> cls, String token)
	{
		super();
		
		mBaseEntityClass = cls;
		mHostAddressType = 1;
		mUrl = "GetVersion";
		mParams.put("Token", token);
	}
}
