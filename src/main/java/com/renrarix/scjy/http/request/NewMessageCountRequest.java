/*
 * Builds an NMC2 request with mNeedHeadInfo cleared. It sends the caller's devToken under the
 * lower-case key sn rather than as a Token.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class NewMessageCountRequest extends HttpRequest
{
	public NewMessageCountRequest(Class<? extends BaseEntity> entityClass, String devToken)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "NMC2";
		mNeedHeadInfo = false;
		mParams.put("sn", devToken);
		
	}
}
