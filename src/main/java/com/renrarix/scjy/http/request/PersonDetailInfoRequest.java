/*
 * Builds a GetContact request on host type 2 for one contact id, the same host type and id key
 * that EditContact and DeleteContact use.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class PersonDetailInfoRequest extends HttpRequest
{
	public PersonDetailInfoRequest(Class<? extends BaseEntity> entityClass, String token, String id)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 2;
		mUrl = "GetContact";
		mParams.put("Token", token);
		mParams.put("id", id);
		
	}
}
