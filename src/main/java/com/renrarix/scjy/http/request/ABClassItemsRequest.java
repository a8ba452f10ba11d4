/*
 * Builds a paged GetClassStudent request for one class. It sends the token, the class SN, the page
 * index, a fixed page size of 10 and a Type of 2, all as strings.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class ABClassItemsRequest extends HttpRequest
{
	public ABClassItemsRequest(Class<? extends BaseEntity> entityClass, String token, String classSN, int pageIndex)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "GetClassStudent";
		mParams.put("Token", token);
		mParams.put("ClassSN", classSN);
		mParams.put("PageSize", "" + 10);
		mParams.put("PageIndex", "" + pageIndex);
		mParams.put("Type","2");
	}
}
