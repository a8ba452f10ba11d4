/*
 * Builds a GetSmsClass request on host type 1 that carries the token and the caller's action type,
 * and stores the caller's entity class in the inherited field.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class ABClassRequest extends HttpRequest
{
	public ABClassRequest(Class<? extends BaseEntity> entityClass, String token, String actionType)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "GetSmsClass";
		mParams.put("Token", token);
		mParams.put("ActionType", actionType);
	}
}
