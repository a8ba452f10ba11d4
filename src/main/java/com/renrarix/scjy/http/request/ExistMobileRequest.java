/*
 * Builds an ExistMobile request for a mobile number with mNeedHeadInfo cleared. It also sends the
 * fixed OS and ClientVer values that GetSchoolServerInfo and QuerySchool send too.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class ExistMobileRequest extends HttpRequest
{
	public ExistMobileRequest(Class<? extends BaseEntity> cls, String mobile)
	{
		super();
		
		mNeedHeadInfo = false;
		mBaseEntityClass = cls;
		mUrl = "ExistMobile";
		mParams.put("Mobile", mobile);
		mParams.put("OS", "2");
		mParams.put("ClientVer", "5.1.0.scjy.1.0.0");
	}
}
