/*
 * Builds the AddBlogComment call on host type 6 with the token. blogId and category become decimal
 * strings, while content and replySN are passed in exactly as given.
 */
package com.renrarix.scjy.http.request.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 发表评论或回复
 */
public class AddBlogCommentRequest extends HttpRequest
{
	public AddBlogCommentRequest(Class<? extends BaseEntity> baseEntityClass, String token, int blogId, String content, String replySN, int category)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 6;
		mUrl = "AddBlogComment";
		mParams.put("Token", token);
		mParams.put("BlogId", "" + blogId);
		mParams.put("Content", content);
		mParams.put("ReplySN", replySN);
		mParams.put("Category", "" + category);
	}
}
