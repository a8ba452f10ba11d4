/*
 * Carries the course id of a paper-list request alongside its HTTP response, readable through a
 * single getter.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 获取试卷列表的响应数据处理类
 */
public class GetPaperListResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;

	private long mCourseId;

	public GetPaperListResponse(long courseId)
	{
		mCourseId = courseId;
	}

	public long getCourseId()
	{
		return mCourseId;
	}
}
