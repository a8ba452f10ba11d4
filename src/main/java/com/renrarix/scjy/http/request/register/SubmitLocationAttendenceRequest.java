/*
 * Builds a SubmitLocationAttendence call on host type 18. It sends the token plus ten
 * caller-supplied strings, covering date, time, address, coordinates, accuracy and memo, with no
 * conversion.
 */
package com.renrarix.scjy.http.request.register;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 定位考勤打卡
 */
public class SubmitLocationAttendenceRequest extends HttpRequest
{
	public SubmitLocationAttendenceRequest(Class<? extends BaseEntity> baseEntityClass, String token, String attendDate, String attendTime, String userAddressName, String userAddress, String longitude, String latitude, String gpsLongitude, String gpsLatitude, String accuracy, String memo)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 18;
		mUrl = "SubmitLocationAttendence";
		mParams.put("Token", token);
		mParams.put("AttendDate", attendDate);
		mParams.put("AttendTime", attendTime);
		mParams.put("UserAddressName", userAddressName);
		mParams.put("UserAddress", userAddress);
		// Two coordinate pairs go out, Longitude/Latitude and GPSLongitude/GPSLatitude, each taken
		// from separate arguments. Callers must keep each pair matched and in this argument order.
		mParams.put("Longitude", longitude);
		mParams.put("Latitude", latitude);
		mParams.put("GPSLongitude", gpsLongitude);
		mParams.put("GPSLatitude", gpsLatitude);
		mParams.put("Accuracy", accuracy);
		mParams.put("Memo", memo);
	}
}
