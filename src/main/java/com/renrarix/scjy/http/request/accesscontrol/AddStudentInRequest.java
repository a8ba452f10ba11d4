/*
 * Registers a student's return through "AddStudentIn". It sends the token, student serial number,
 * both reason strings and a long image value.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: AddStudentInRequest
 * @Description: 学生归校登记申请
 * 
 */
public class AddStudentInRequest extends HttpRequest
{

	public AddStudentInRequest(Class<? extends BaseEntity> baseEntityClass, String Token, String studentSN,
			long studentImageUrl, String reason, String otherReason)
	{

		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "AddStudentIn";

		mParams.put("Token", Token);
		mParams.put("studentSN", studentSN);
		// The long is converted with + "", so 0 goes out as "0" and is never left out.
		mParams.put("studentImageUrl", studentImageUrl + "");
		mParams.put("reason", reason);
		mParams.put("otherReason", otherReason);
	}

}
