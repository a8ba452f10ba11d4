/*
 * Sends the token and an int state to the "SetOnlineSms" endpoint. The state goes out as its
 * decimal string, so 1 is sent as "1".
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class SetOnlineSmsRequest extends HttpRequest
{

	public SetOnlineSmsRequest(Class<? extends BaseEntity> baseEntityClass, String Token, int state)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 1;
		mUrl = "SetOnlineSms";

		mParams.put("Token", Token);
		mParams.put("OnlineSms", state + "");
	}

}
