/*
 * Builds a GetPersonInfo request on host type 1 for the person with the given SN, sent together
 * with the token.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetPersonInfoRequest extends HttpRequest
{
	public GetPersonInfoRequest(Class<? extends BaseEntity> entityClass, String token, String sn)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "GetPersonInfo";
		mParams.put("Token", token);
		mParams.put("SN", sn);
	}
}
