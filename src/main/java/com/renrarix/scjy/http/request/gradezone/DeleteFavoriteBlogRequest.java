/*
 * Builds a DeleteFavoriteBlog call on host type 6. It sends the token and the int blog id, which
 * is turned into a decimal string.
 */
package com.renrarix.scjy.http.request.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 取消收藏
 */
public class DeleteFavoriteBlogRequest extends HttpRequest
{
	public DeleteFavoriteBlogRequest(Class<? extends BaseEntity> baseEntityClass, String token, int blogId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 6;
		mUrl = "DeleteFavoriteBlog";
		mParams.put("Token", token);
		mParams.put("BlogId", "" + blogId);
	}
}
