/*
 * Requests the express list from "GetExpressList". ID and Type are sent as decimal strings.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: GetExpressListRequest
 * 
 */
public class GetExpressListRequest extends HttpRequest
{
	public GetExpressListRequest(Class<? extends BaseEntity> baseEntityClass, String Token, int ID,
			int Type)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "GetExpressList";

		mParams.put("Token", Token);
		mParams.put("ID", ID + "");
		mParams.put("Type", Type + "");
		// Size is hard-coded, and 10 + "" yields the string "10".
		mParams.put("Size", 10 + "");
	}

}
