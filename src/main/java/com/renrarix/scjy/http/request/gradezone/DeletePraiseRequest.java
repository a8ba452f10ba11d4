/*
 * Builds a DeletePraise call on host type 6. The record is identified by a praise id rather than a
 * blog id, sent as a decimal string.
 */
package com.renrarix.scjy.http.request.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 取消赞
 */
public class DeletePraiseRequest extends HttpRequest
{
	public DeletePraiseRequest(Class<? extends BaseEntity> baseEntityClass, String token, int praiseId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 6;
		mUrl = "DeletePraise";
		mParams.put("Token", token);
		mParams.put("PraiseId", "" + praiseId);
	}
}
