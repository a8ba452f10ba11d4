/*
 * Sends a teacher's decision on a leave application to "ConfirmApplyTime". The token, ID and
 * teacherState go out on every call. The confirmed times and memo are added only when
 * StringUtil.isEmpty reports them non-empty.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;
import com.renrarix.scjy.util.normal.StringUtil;

/**
 * @ClassName: ConfirmApplyTimeRequest
 * @Description: 确认请假时间
 * 
 */
public class ConfirmApplyTimeRequest extends HttpRequest
{
	public ConfirmApplyTimeRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long ID,
			String confirmedBeginTime, String confirmedEndTime, int teacherState, String memo)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "ConfirmApplyTime";

		mParams.put("Token", Token);
		mParams.put("ID", ID + "");

		// Confirmed times are only sent as a pair
		if (!StringUtil.isEmpty(confirmedBeginTime) && !StringUtil.isEmpty(confirmedEndTime))
		{
			// If only the begin time is set, e.g. "08:00" with an empty end time, neither time key
			// is sent.
			mParams.put("confirmedBeginTime", confirmedBeginTime);
			mParams.put("confirmedEndTime", confirmedEndTime);
		}
		// teacherState is sent even when no confirmed times were given.
		mParams.put("teacherState", teacherState + "");

		// An empty memo leaves the key out rather than sending an empty value.
		if (!StringUtil.isEmpty(memo))
		{
			mParams.put("memo", memo);
		}

	}
}
