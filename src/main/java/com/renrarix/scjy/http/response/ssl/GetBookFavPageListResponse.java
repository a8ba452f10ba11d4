/*
 * Carries the book id and index offset of a favourite-page list request alongside its HTTP
 * response, exposing both through getters only.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 获取收藏页码列表的响应处理类
 */
public class GetBookFavPageListResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;

	private long mBookId;

	private long mIndexOffset;

	public GetBookFavPageListResponse(long bookId, long indexOffset)
	{
		mBookId = bookId;
		mIndexOffset = indexOffset;
	}

	public long getBookId()
	{
		return mBookId;
	}

	public long getIndexOffset()
	{
		return mIndexOffset;
	}
}
