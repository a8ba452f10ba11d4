/*
 * Builds a GetUserByMobile request keyed only by the mobile number, with mNeedHeadInfo cleared and
 * no host type set.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetUserByMobileRequest extends HttpRequest
{
	public GetUserByMobileRequest(Class<? extends BaseEntity> cls, String mobile)
	{
		super();
		
		mNeedHeadInfo = false;
		mBaseEntityClass = cls;
		mUrl = "GetUserByMobile";
		mParams.put("Mobile", mobile);
	}
}
