/*
 * Submits a visitor entry registration to "AddOtherIn". All string arguments pass through
 * unchanged under their own keys, and the two long image values are sent as decimal text.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: AddOtherInRequest
 * @Description: 校外人员入校登记申请
 * 
 */
public class AddOtherInRequest extends HttpRequest
{

	public AddOtherInRequest(Class<? extends BaseEntity> baseEntityClass, String Token, String mobile, String name,
			String IDCard, String workAddress, String teacherSN, String reason, String carInfo, String otherReason,
			long IDCardImgUrl, long personImgUrl)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "AddOtherIn";

		mParams.put("Token", Token);
		mParams.put("mobile", mobile);
		mParams.put("name", name);
		mParams.put("IDCard", IDCard);
		mParams.put("teacherSN", teacherSN);
		mParams.put("reason", reason);
		mParams.put("otherReason", otherReason);
		mParams.put("carInfo", carInfo);
		// The image arguments are longs, not URLs, so + "" turns them into strings, e.g. 42
		// becomes "42".
		mParams.put("IDCardImgUrl", IDCardImgUrl + "");
		mParams.put("personImgUrl", personImgUrl + "");
		mParams.put("workAddress", workAddress);

	}

}
