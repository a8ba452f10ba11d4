/*
 * Builds a GetBlogComments call on host type 6 that sends the token and the blog id, converted to
 * a decimal string, as parameters.
 */
package com.renrarix.scjy.http.request.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 新鲜事的全部评论
 */
public class GetBlogCommentsRequest extends HttpRequest
{
	public GetBlogCommentsRequest(Class<? extends BaseEntity> baseEntityClass, String token, int blogId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 6;
		mUrl = "GetBlogComments";
		mParams.put("Token", token);
		mParams.put("BlogId", "" + blogId);
	}
}
