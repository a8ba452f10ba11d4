/*
 * Builds a Follow call on host type 10, which every sp request here except PushSvrReplyRequest
 * uses. It sends the token and svrNumberId as decimal text.
 */
package com.renrarix.scjy.http.request.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 关注服务号
 */
public class FollowRequest extends HttpRequest
{
	public FollowRequest(Class<? extends BaseEntity> baseEntityClass, String token, int svrNumberId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 10;
		mUrl = "Follow";
		mParams.put("Token", token);
		mParams.put("SvrNumberId", "" + svrNumberId);
	}
}
