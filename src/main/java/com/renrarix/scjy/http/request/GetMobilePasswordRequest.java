/*
 * Builds a GetMobilePassword request with mNeedHeadInfo cleared. It sends the organisation code,
 * the mobile number and the username, which goes under the key userID rather than Username.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetMobilePasswordRequest extends HttpRequest
{
	public GetMobilePasswordRequest(Class<? extends BaseEntity> cls, String orgCode, String username, String mobile)
	{
		super();
		
		mNeedHeadInfo = false;
		mBaseEntityClass = cls;
		mUrl = "GetMobilePassword";
		mParams.put("OrgCode", orgCode);
		mParams.put("userID", username);
		mParams.put("Mobile", mobile);
	}
}
