/*
 * Builds a paged GetClassTeacherTelBook request on host type 1 with the token, a fixed page size
 * of 10 and the caller's page index converted to text.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetClassTeacherTelBookRequest extends HttpRequest
{
	public GetClassTeacherTelBookRequest(Class<? extends BaseEntity> entityClass, String token, int pageIndex)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "GetClassTeacherTelBook";
		mParams.put("Token", token);
		mParams.put("PageSize", "" + 10);
		mParams.put("PageIndex", "" + pageIndex);
	}
}
