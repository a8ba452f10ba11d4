/*
 * Builds a DeleteContact request on host type 2 that names the contact by id, the same host type
 * and id key that EditContact and GetContact use.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class DeletePersonRequest extends HttpRequest
{
	public DeletePersonRequest(Class<? extends BaseEntity> entityClass, String token, String id)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 2;
		mUrl = "DeleteContact";
		mParams.put("Token", token);
		mParams.put("id", id);
	}
}
