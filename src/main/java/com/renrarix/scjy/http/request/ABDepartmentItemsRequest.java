/*
 * Builds a paged GetDeptTeacher request for one department from the token, the department SN, a
 * fixed page size of 10 and the page index, so pageIndex 2 is sent as the text 2.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class ABDepartmentItemsRequest extends HttpRequest
{
	public ABDepartmentItemsRequest(Class<? extends BaseEntity> entityClass, String token, String deptSN, int pageIndex)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "GetDeptTeacher";
		mParams.put("Token", token);
		mParams.put("DeptSN", deptSN);
		mParams.put("PageSize", "" + 10);
		mParams.put("PageIndex", "" + pageIndex);
	}
}
