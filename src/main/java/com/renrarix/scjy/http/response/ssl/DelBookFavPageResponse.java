/*
 * Holds the course, book, order and page numbers of the request alongside its HTTP response, so
 * the handler can tell which favourite page was affected. There are no setters, so the values stay
 * as given at construction.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 删除收藏页码的响应处理类
 */
public class DelBookFavPageResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;

	private long mCourseId;

	private long mBookId;

	private long mOrderId;

	private long mPageNo;

	public DelBookFavPageResponse(long courseId, long bookId, long orderId, long pageNo)
	{
		mCourseId = courseId;
		mBookId = bookId;
		mOrderId = orderId;
		mPageNo = pageNo;
	}

	public long getCourseId()
	{
		return mCourseId;
	}

	public long getBookId()
	{
		return mBookId;
	}
	
	public long getOrderId()
	{
		return mOrderId;
	}
	
	public long getPageNo()
	{
		return mPageNo;
	}
}
