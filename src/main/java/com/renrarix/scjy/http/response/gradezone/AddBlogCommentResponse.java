/*
 * Carries the blog id, comment text and category given at construction. None of them can change
 * afterwards, so whoever handles the result can match it to the posted comment.
 */
package com.renrarix.scjy.http.response.gradezone;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 发表评论
 */
public class AddBlogCommentResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private int mBlogId;
	private String mComment;
	private int mCategory;

	public AddBlogCommentResponse(int blogId, String comment, int category)
	{
		mBlogId = blogId;
		mComment = comment;
		mCategory = category;
	}

	public int getBlogId()
	{
		return mBlogId;
	}

	public String getComment()
	{
		return mComment;
	}

	public int getCategory()
	{
		return mCategory;
	}
}
