/*
 * Builds a GetCheckCodeSendSMS request for a mobile number with mNeedHeadInfo cleared. It is the
 * counterpart of CheckCode and carries no code.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class ReacquireCheckCodeRequest extends HttpRequest
{
	public ReacquireCheckCodeRequest(Class<? extends BaseEntity> cls, String mobile)
	{
		super();
		
		mNeedHeadInfo = false;
		mBaseEntityClass = cls;
		mUrl = "GetCheckCodeSendSMS";
		mParams.put("Mobile", mobile);
	}
}
