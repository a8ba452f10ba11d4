/*
 * Requests the parent leave application list from "GetParentApplyList". It sends the token, the
 * long ID as a decimal string and a fixed Size.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: GetParentApplyListRequest
 * @Description: 家长请假列表
 * 
 */
public class GetParentApplyListRequest extends HttpRequest
{
	public GetParentApplyListRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long ID)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "GetParentApplyList";

		mParams.put("Token", Token);
		mParams.put("ID", ID + "");
		// Size is hard-coded, and 10 + "" yields the string "10".
		mParams.put("Size", 10 + "");
	}
}
