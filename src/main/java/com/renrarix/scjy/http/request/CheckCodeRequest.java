/*
 * Builds a CheckCode request that pairs a mobile number with the code to check. It clears
 * mNeedHeadInfo and sends no token.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class CheckCodeRequest extends HttpRequest
{
	public CheckCodeRequest(Class<? extends BaseEntity> cls, String mobile, String checkCode)
	{
		super();
		
		mNeedHeadInfo = false;
		mBaseEntityClass = cls;
		mUrl = "CheckCode";
		mParams.put("Mobile", mobile);
		mParams.put("checkcode", checkCode);
	}
}
