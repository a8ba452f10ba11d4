/*
 * Sends the token and a long record ID to "ConfirmApplyLeave". The Id argument goes out under the
 * key "ID" as a decimal string, so 7 becomes "7".
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: ConfirmApplyLeaveRequest
 * @Description: 学生离校确认审批
 * 
 */
public class ConfirmApplyLeaveRequest extends HttpRequest
{
	public ConfirmApplyLeaveRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long Id)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "ConfirmApplyLeave";

		mParams.put("Token", Token);
		mParams.put("ID", Id + "");
	}

}
