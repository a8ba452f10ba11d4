/*
 * Fetches one patrol record's details from "GetPatrolRecordInfo". It sends the token and the long
 * ID as a decimal string.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: GetPatrolRecordInfoRequest
 * @Description: 获取巡查记录详情
 * 
 */
public class GetPatrolRecordInfoRequest extends HttpRequest
{

	public GetPatrolRecordInfoRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long ID)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "GetPatrolRecordInfo";
		mParams.put("Token", Token);
		mParams.put("ID", ID + "");

	}
}
