/*
 * Holds the gzNewId of the blog being deleted, fixed at construction, so the handler can identify
 * it.
 */
package com.renrarix.scjy.http.response.gradezone;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 删除新鲜事
 */
public class DeleteBlogResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private int mGZNewId;

	public DeleteBlogResponse(int gzNewId)
	{
		mGZNewId = gzNewId;
	}

	public int getGZNewId()
	{
		return mGZNewId;
	}
}
