/*
 * Builds the AddFavoriteBlog call on host type 6 with the token and the blog id converted to a
 * decimal string.
 */
package com.renrarix.scjy.http.request.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 收藏新鲜事
 */
public class AddFavoriteBlogRequest extends HttpRequest
{
	public AddFavoriteBlogRequest(Class<? extends BaseEntity> baseEntityClass, String token, int blogId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 6;
		mUrl = "AddFavoriteBlog";
		mParams.put("Token", token);
		mParams.put("BlogId", "" + blogId);
	}
}
