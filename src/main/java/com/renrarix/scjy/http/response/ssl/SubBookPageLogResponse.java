/*
 * Holds the course, book and order ids of a page-log upload alongside its HTTP response. The
 * values are fixed at construction and read through getters.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 点击上传课本页码配套资源阅读日志的封装响应数据类
 */
public class SubBookPageLogResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;

	private long mCourseId;

	private long mBookId;

	private long mOrderId;

	public SubBookPageLogResponse(long courseId, long bookId, long orderId)
	{
		mCourseId = courseId;
		mBookId = bookId;
		mOrderId = orderId;
	}

	public long getBookId()
	{
		return mBookId;
	}

	public long getCourseId()
	{
		return mCourseId;
	}

	public long getOrderId()
	{
		return mOrderId;
	}

}
