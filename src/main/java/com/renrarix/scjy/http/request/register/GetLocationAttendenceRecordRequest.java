/*
 * Builds a GetLocationAttendenceRecord call on host type 18 for one month. The month string is put
 * as given, so the caller decides its format.
 */
package com.renrarix.scjy.http.request.register;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 某月的定位考勤记录
 */
public class GetLocationAttendenceRecordRequest extends HttpRequest
{
	public GetLocationAttendenceRecordRequest(Class<? extends BaseEntity> baseEntityClass, String token, String month)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 18;
		mUrl = "GetLocationAttendenceRecord";
		mParams.put("Token", token);
		mParams.put("Month", month);
	}
}
