/*
 * Requests the entry and exit list from "GetOutInList". The long ID and int Type are sent as
 * decimal strings.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: GetOutInListRequest
 * @Description: 获取出入校信息
 * 
 */
public class GetOutInListRequest extends HttpRequest
{
	public GetOutInListRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long ID,
			int Type)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "GetOutInList";

		mParams.put("Token", Token);
		mParams.put("ID", ID + "");
		mParams.put("Type", Type + "");
		// Every request in this package that sends Size uses the same fixed "10".
		mParams.put("Size", 10 + "");
	}
}
