/*
 * Asks "ApplyIsConfirmed" about one leave application. The application is identified by the long
 * ID, sent as a decimal string together with the token.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: ApplyIsConfirmedRequest
 * @Description: 请假是否已被审核
 * 
 */
public class ApplyIsConfirmedRequest extends HttpRequest
{
	public ApplyIsConfirmedRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long ID)
	{

		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "ApplyIsConfirmed";

		mParams.put("Token", Token);
		mParams.put("ID", ID + "");
	}

}
