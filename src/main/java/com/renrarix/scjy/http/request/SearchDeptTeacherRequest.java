/*
 * Builds a paged SearchDeptTeacher request that matches teachers by real name within the given
 * department SNs. It uses the token, a fixed page size of 10 and the page index, so index 3 is
 * sent as 3.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class SearchDeptTeacherRequest extends HttpRequest
{
	public SearchDeptTeacherRequest(Class<? extends BaseEntity> entityClass, String token, int pageIndex, String deptSNs, String realName)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "SearchDeptTeacher";
		mParams.put("Token", token);
		mParams.put("PageSize", "" + 10);
		mParams.put("PageIndex", "" + pageIndex);
		mParams.put("DeptSNs", deptSNs);
		mParams.put("RealName", realName);
	}
}
