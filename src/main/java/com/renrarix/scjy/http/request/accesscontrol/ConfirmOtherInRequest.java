/*
 * Sends the confirmation of a visitor entry to "ConfirmOtherIn". The long Id and int teacherState
 * go out as decimal strings.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;
import com.renrarix.scjy.util.normal.StringUtil;

/**
 * @ClassName: ConfirmOtherInRequest
 * @Description: 校外人员入校确认
 * 
 */
public class ConfirmOtherInRequest extends HttpRequest
{
	public ConfirmOtherInRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long Id, int teacherState,
			String memo)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "ConfirmOtherIn";

		mParams.put("Token", Token);
		mParams.put("ID", Id + "");
		mParams.put("teacherState", teacherState + "");
		// The memo key is added only when StringUtil.isEmpty reports it non-empty, so an empty
		// memo is omitted entirely.
		if (!StringUtil.isEmpty(memo))
		{
			mParams.put("memo", memo);
		}
	}

}
