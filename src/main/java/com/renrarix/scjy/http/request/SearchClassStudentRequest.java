/*
 * Builds a paged SearchClassStudent request that matches students by real name within the given
 * class SNs. It uses the token, a fixed page size of 10 and the page index, so index 3 is sent as
 * 3.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class SearchClassStudentRequest extends HttpRequest
{
	public SearchClassStudentRequest(Class<? extends BaseEntity> entityClass, String token, int pageIndex, String classSNs, String realName)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "SearchClassStudent";
		mParams.put("Token", token);
		mParams.put("PageSize", "" + 10);
		mParams.put("PageIndex", "" + pageIndex);
		mParams.put("ClassSNs", classSNs);
		mParams.put("RealName", realName);
	}
}
