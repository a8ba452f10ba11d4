/*
 * Sends the token, int ID, int Type and memo to "ExpressConfirm". The ints go out as decimal
 * strings. Unlike the other requests here that take a memo, memo is put without an emptiness
 * check.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: ExpressConfirmRequest
 * 
 */
public class ExpressConfirmRequest extends HttpRequest
{
	public ExpressConfirmRequest(Class<? extends BaseEntity> baseEntityClass, String Token, int ID, int Type,
			String memo)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "ExpressConfirm";

		mParams.put("Token", Token);
		mParams.put("ID", ID + "");
		mParams.put("Type", Type + "");
		mParams.put("memo", memo);
	}
}
