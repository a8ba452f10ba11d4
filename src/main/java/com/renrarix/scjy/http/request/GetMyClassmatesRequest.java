/*
 * Builds a paged GetMyClassmates request on host type 1 with the token, a fixed page size of 10
 * and the page index, so index 1 is sent as the text 1.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetMyClassmatesRequest extends HttpRequest
{
	public GetMyClassmatesRequest (Class<? extends BaseEntity> entityClass, String token, int pageIndex)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "GetMyClassmates";
		mParams.put("Token", token);
		mParams.put("PageSize", "" + 10);
		mParams.put("PageIndex", "" + pageIndex);
	}
}
