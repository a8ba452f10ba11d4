/*
 * Sends the token and a long record ID to "ConfirmApplyEnter". The Id argument goes out under the
 * key "ID" as a decimal string, so 7 becomes "7".
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: ConfirmApplyEnterRequest
 * @Description: 学生返校确认审批
 * 
 */
public class ConfirmApplyEnterRequest extends HttpRequest
{
	public ConfirmApplyEnterRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long Id)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "ConfirmApplyEnter";

		mParams.put("Token", Token);
		mParams.put("ID", Id + "");
	}

}
