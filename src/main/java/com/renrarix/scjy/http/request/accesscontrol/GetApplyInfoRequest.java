/*
 * Fetches the details of one leave application from "GetApplyInfo". It sends the token and the
 * long ID as a decimal string.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: GetApplyInfoRequest
 * @Description: 请假详情
 * 
 */
public class GetApplyInfoRequest extends HttpRequest
{

	public GetApplyInfoRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long ID)
	{

		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "GetApplyInfo";
		mParams.put("Token", Token);
		mParams.put("ID", ID + "");

	}

}
