/*
 * Builds the AddPraise call on host type 6 with the token and the blog id converted to a decimal
 * string.
 */
package com.renrarix.scjy.http.request.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 赞
 */
public class AddPraiseRequest extends HttpRequest
{
	public AddPraiseRequest(Class<? extends BaseEntity> baseEntityClass, String token, int blogId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 6;
		mUrl = "AddPraise";
		mParams.put("Token", token);
		mParams.put("BlogId", "" + blogId);
	}
}
