/*
 * Builds a GetSmsDept request on host type 1 whose only parameter is the token, and stores the
 * caller's entity class alongside it.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class ABDepartmentRequest extends HttpRequest
{
	public ABDepartmentRequest(Class<? extends BaseEntity> entityClass, String token)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "GetSmsDept";
		mParams.put("Token", token);
	}
}
