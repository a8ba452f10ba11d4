/*
 * Holds the gzFavId given at construction, with no setter, so the handler reads back the value
 * fixed when the call started.
 */
package com.renrarix.scjy.http.response.gradezone;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 取消收藏
 */
public class DeleteFavoriteBlogResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private int mGZFavId;

	public DeleteFavoriteBlogResponse(int gzFavId)
	{
		mGZFavId = gzFavId;
	}

	public int getGZFavId()
	{
		return mGZFavId;
	}
}
