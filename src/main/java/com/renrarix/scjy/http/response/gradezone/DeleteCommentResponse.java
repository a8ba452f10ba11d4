/*
 * Holds the blog id and comment id given at construction, both fixed afterwards. A handler can use
 * them to find the comment and its parent blog.
 */
package com.renrarix.scjy.http.response.gradezone;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 删除评论
 */
public class DeleteCommentResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private int mBlogId;
	private int mCommentId;

	public DeleteCommentResponse(int blogId, int commentId)
	{
		mBlogId = blogId;
		mCommentId = commentId;
	}

	public int getBlogId()
	{
		return mBlogId;
	}

	public int getCommentId()
	{
		return mCommentId;
	}
}
