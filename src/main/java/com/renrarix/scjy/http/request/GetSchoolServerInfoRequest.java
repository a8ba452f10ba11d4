/*
 * Builds a GetSchoolServerInfo request for an organisation code with mNeedHeadInfo cleared. It
 * adds the same fixed ClientVer and OS values that ExistMobile and QuerySchool send.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetSchoolServerInfoRequest extends HttpRequest
{
	public GetSchoolServerInfoRequest(Class<? extends BaseEntity> cls, String orgCode)
	{
		super();
		
		mNeedHeadInfo = false;
		mBaseEntityClass = cls;
		mUrl = "GetSchoolServerInfo";
		mParams.put("OrgCode", orgCode);
		mParams.put("ClientVer", "5.1.0.scjy.1.0.0");
		mParams.put("OS", "2");
	}
}
