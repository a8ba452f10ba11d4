/*
 * Holds the blog id given at construction so the comments in the result can be matched to their
 * blog.
 */
package com.renrarix.scjy.http.response.gradezone;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 新鲜事的全部评论
 */
public class GetBlogCommentsResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private int mBlogId;

	public GetBlogCommentsResponse(int blogId)
	{
		mBlogId = blogId;
	}

	public int getBlogId()
	{
		return mBlogId;
	}
}
