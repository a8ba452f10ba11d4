/*
 * Mirrors AddStudentInRequest for the "AddStudentOut" endpoint with the same five parameter keys.
 * The capitalised StudentImageUrl argument is stored under the lowercase key "studentImageUrl" and
 * sent as a decimal string.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: AddStudentOutRequest
 * @Description: 学生离校登记申请
 * 
 */
public class AddStudentOutRequest extends HttpRequest
{
	public AddStudentOutRequest(Class<? extends BaseEntity> baseEntityClass, String Token, String studentSN,
			long StudentImageUrl, String reason, String otherReason)
	{

		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "AddStudentOut";

		mParams.put("Token", Token);
		mParams.put("studentSN", studentSN);
		mParams.put("studentImageUrl", StudentImageUrl + "");
		mParams.put("reason", reason);
		mParams.put("otherReason", otherReason);

	}
}
