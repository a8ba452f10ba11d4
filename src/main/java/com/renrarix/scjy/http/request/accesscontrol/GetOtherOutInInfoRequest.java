/*
 * Fetches one visitor entry-and-exit record from "GetOtherOutInInfo". It sends the token and the
 * long ID as a decimal string.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: GetOtherOutInInfoRequest
 * @Description: 校外人员出入详情
 * 
 */
public class GetOtherOutInInfoRequest extends HttpRequest
{

	public GetOtherOutInInfoRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long ID)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "GetOtherOutInInfo";
		mParams.put("Token", Token);
		mParams.put("ID", ID + "");

	}

}
