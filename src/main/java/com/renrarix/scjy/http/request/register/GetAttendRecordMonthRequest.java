/*
 * Builds a GetAttendRecordMonth call on host type 18, which every attendance request here shares,
 * with the token as its only parameter.
 */
package com.renrarix.scjy.http.request.register;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 有考勤记录的月份
 */
public class GetAttendRecordMonthRequest extends HttpRequest
{
	public GetAttendRecordMonthRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 18;
		mUrl = "GetAttendRecordMonth";
		mParams.put("Token", token);
	}
}
