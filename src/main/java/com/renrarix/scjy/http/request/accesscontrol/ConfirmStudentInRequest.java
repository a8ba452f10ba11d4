/*
 * Confirms a student's return through "ConfirmStudentIn" with the token and the long Id, which is
 * sent under "ID".
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;
import com.renrarix.scjy.util.normal.StringUtil;

/**
 * @ClassName: ConfirmStudentInRequest
 * @Description: 学生返校
 * 
 */
public class ConfirmStudentInRequest extends HttpRequest
{
	public ConfirmStudentInRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long Id, String memo)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "ConfirmStudentIn";

		mParams.put("Token", Token);
		mParams.put("ID", Id + "");
		// The memo is optional. When StringUtil.isEmpty reports it empty, the "memo" key is never
		// added.
		if (!StringUtil.isEmpty(memo))
		{
			mParams.put("memo", memo);
		}
	}

}
