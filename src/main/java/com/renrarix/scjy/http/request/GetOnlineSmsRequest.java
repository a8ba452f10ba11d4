/*
 * Builds a GetOnlineSms request on host type 1 whose single parameter is the token.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetOnlineSmsRequest extends HttpRequest
{
	public GetOnlineSmsRequest(Class<? extends BaseEntity> cls, String token)
	{
		super();
		
		mBaseEntityClass = cls;
		mHostAddressType = 1;
		mUrl = "GetOnlineSms";
		mParams.put("Token", token);
	}
}
