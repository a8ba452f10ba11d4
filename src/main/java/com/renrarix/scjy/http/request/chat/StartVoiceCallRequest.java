/*
 * Builds the voice call invitation request, putting token, recipient, batch number and sender name
 * into the inherited parameter map.
 */
package com.renrarix.scjy.http.request.chat;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 语音通话邀请
 *
 */
public class StartVoiceCallRequest extends HttpRequest
{
	public StartVoiceCallRequest(Class<? extends BaseEntity> baseEntityClass, String token, String RecObject,
			                     String BatchNumber, String SenderName) {
		mBaseEntityClass = baseEntityClass;
		// This uses host type 1, as the other call requests do, not the 15 used by the access
		// control requests.
		mHostAddressType = 1;
		mUrl = "StartVoiceCall";
		mParams.put("Token", token);
		mParams.put("RecObject", RecObject);
		mParams.put("BatchNumber", BatchNumber);
		mParams.put("SenderName", SenderName);
	}
}
