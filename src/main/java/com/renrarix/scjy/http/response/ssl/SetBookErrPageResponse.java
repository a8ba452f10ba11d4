/*
 * Holds the course, book and order ids of an error-page request alongside its HTTP response. The
 * values are fixed at construction and read through getters.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 记录错误页码响应数据处理类
 */
public class SetBookErrPageResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;

	private long mCourseId;

	private long mBookId;

	private long mOrderId;

	public SetBookErrPageResponse(long courseId, long bookId, long orderId)
	{
		mCourseId = courseId;
		mBookId = bookId;
		mOrderId = orderId;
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
}
