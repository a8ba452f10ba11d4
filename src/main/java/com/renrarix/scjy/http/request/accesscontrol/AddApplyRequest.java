/*
 * Builds a new leave application for the "AddApply" endpoint. It copies the token, teacher serial
 * number, date, begin and end times and reason into parameters exactly as given. No time or format
 * checks happen here.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: AddApplyRequest
 * @Description: 新建请假申请
 * 
 */
public class AddApplyRequest extends HttpRequest
{
	public AddApplyRequest(Class<? extends BaseEntity> baseEntityClass, String Token, String TeacherSN, String applyDate,
			String beginTime, String endTime, String reason)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "AddApply";

		mParams.put("Token", Token);
		mParams.put("TeacherSN", TeacherSN);
		mParams.put("ApplyDate", applyDate);
		mParams.put("BeginTime", beginTime);
		mParams.put("EndTime", endTime);
		mParams.put("Reason", reason);
	}

}
