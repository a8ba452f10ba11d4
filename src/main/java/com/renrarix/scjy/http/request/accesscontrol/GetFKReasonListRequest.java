/*
 * Asks "GetFKReasonList" for its reason list. The KeyCode argument is stored under the lowercase
 * key "keyCode" next to the token.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: GetFKReasonListRequest
 * @Description: 访客原因列表
 * 
 */
public class GetFKReasonListRequest extends HttpRequest
{

	public GetFKReasonListRequest(Class<? extends BaseEntity> baseEntityClass, String Token, String KeyCode)
	{

		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "GetFKReasonList";
		mParams.put("Token", Token);
		mParams.put("keyCode", KeyCode);
	}

}
