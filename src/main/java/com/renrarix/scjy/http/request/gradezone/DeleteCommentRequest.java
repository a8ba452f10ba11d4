/*
 * Builds the DeleteComment call on host type 6 with the token and the comment id converted to a
 * decimal string.
 */
package com.renrarix.scjy.http.request.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 删除自己发表的评论
 */
public class DeleteCommentRequest extends HttpRequest
{
	public DeleteCommentRequest(Class<? extends BaseEntity> baseEntityClass, String token, int commentId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 6;
		mUrl = "DeleteComment";
		mParams.put("Token", token);
		mParams.put("CommentId", "" + commentId);
	}
}
