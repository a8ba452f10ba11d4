/*
 * Builds an ActivateUser request from the organisation code, SN, username, password and mobile. It
 * clears mNeedHeadInfo and, unlike the token-based requests, leaves mHostAddressType at whatever
 * the base constructor sets.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class ActivateRequest extends HttpRequest
{
	public ActivateRequest(Class<? extends BaseEntity> cls, String orgCode, String sn, String username, String password, String mobile)
	{
		super();
		
		mNeedHeadInfo = false;
		mBaseEntityClass = cls;
		mUrl = "ActivateUser";
		mParams.put("Orgcode", orgCode);
		mParams.put("SN", sn);
		mParams.put("Username", username);
		mParams.put("Password", password);
		mParams.put("Mobile", mobile);
	}
}
