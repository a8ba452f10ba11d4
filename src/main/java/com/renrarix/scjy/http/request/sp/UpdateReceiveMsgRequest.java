/*
 * Builds an UpdateReceiveMsg call on host type 10 that sets the receive state of one service
 * number. Both svrNumberId and state are sent as decimal strings.
 */
package com.renrarix.scjy.http.request.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 是否接收服务号消息
 */
public class UpdateReceiveMsgRequest extends HttpRequest
{
	public UpdateReceiveMsgRequest(Class<? extends BaseEntity> baseEntityClass, String token, int svrNumberId, int state)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 10;
		mUrl = "UpdateReceiveMsg";
		mParams.put("Token", token);
		mParams.put("SvrNumberId", "" + svrNumberId);
		mParams.put("State", "" + state);
	}
}
