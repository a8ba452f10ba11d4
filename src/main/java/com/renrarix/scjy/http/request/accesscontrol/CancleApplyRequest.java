/*
 * Sends the token and a long ID, as decimal text, to the "CancleApply" endpoint to withdraw that
 * leave application.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: CancleApplyRequest
 * @Description: 撤销请假
 * 
 */
public class CancleApplyRequest extends HttpRequest
{
	public CancleApplyRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long ID)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "CancleApply";

		mParams.put("Token", Token);
		mParams.put("ID", ID + "");

	}

}
