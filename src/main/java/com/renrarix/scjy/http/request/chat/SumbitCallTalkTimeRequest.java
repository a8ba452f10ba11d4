/*
 * Builds the request that reports a call's talk time for a room to the endpoint
 * "SubmitCallTalkTime".
 */
package com.renrarix.scjy.http.request.chat;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 提交通话时长
 *
 */
public class SumbitCallTalkTimeRequest extends HttpRequest
{
	public SumbitCallTalkTimeRequest(Class<? extends BaseEntity> baseEntityClass, String token, String RoomNum,
			int MsgType, int TalkTime) {
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 1;
		mUrl = "SubmitCallTalkTime";
		mParams.put("Token", token);
		mParams.put("RoomNum", RoomNum);
		// Both ints are turned into decimal text before storing, e.g. MsgType 2 gives "2" and
		// TalkTime 95 gives "95".
		mParams.put("MsgType", "" + MsgType);
		mParams.put("TalkTime",  "" + TalkTime);
	}
}
