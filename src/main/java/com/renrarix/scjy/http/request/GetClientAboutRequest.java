/*
 * Builds a GetClientAbout request on host type 1 that sends no parameters at all, not even a
 * token.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetClientAboutRequest extends HttpRequest
{
	public GetClientAboutRequest(Class<? extends BaseEntity> cls)
	{
		super();
		
		mBaseEntityClass = cls;
		mHostAddressType = 1;
		mUrl = "GetClientAbout";
	}
}
