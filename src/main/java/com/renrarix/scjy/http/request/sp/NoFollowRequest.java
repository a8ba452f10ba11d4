/*
 * Builds a NoFollow call on host type 10, the counterpart of FollowRequest. It uses the same token
 * and svrNumberId parameters but a different endpoint.
 */
package com.renrarix.scjy.http.request.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 取消关注服务号
 */
public class NoFollowRequest extends HttpRequest
{
	public NoFollowRequest(Class<? extends BaseEntity> baseEntityClass, String token, int svrNumberId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 10;
		mUrl = "NoFollow";
		mParams.put("Token", token);
		mParams.put("SvrNumberId", "" + svrNumberId);
	}
}
