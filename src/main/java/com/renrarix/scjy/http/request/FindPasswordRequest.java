/*
 * Builds a FindPassword request on host type 1 from the organisation code and mobile number. It
 * sends no token and leaves mNeedHeadInfo at the base value.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class FindPasswordRequest extends HttpRequest
{
	public FindPasswordRequest(Class<? extends BaseEntity> entityClass, String orgCode, String mobile)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "FindPassword";
		mParams.put("OrgCode", orgCode);
		mParams.put("Mobile", mobile);
	}
}
