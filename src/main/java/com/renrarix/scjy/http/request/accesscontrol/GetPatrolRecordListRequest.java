/*
 * Requests the patrol record list from "GetPatrolRecordList". It sends the token, the long ID as a
 * decimal string and a fixed Size.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: GetPatrolRecordListRequest
 * @Description: 获取巡查记录列表
 * 
 */
public class GetPatrolRecordListRequest extends HttpRequest
{
	public GetPatrolRecordListRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long ID)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "GetPatrolRecordList";

		mParams.put("Token", Token);
		mParams.put("ID", ID + "");
		// Size is hard-coded, and 10 + "" yields the string "10".
		mParams.put("Size", 10 + "");
	}

}
