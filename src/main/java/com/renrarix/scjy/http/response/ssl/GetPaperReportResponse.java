/*
 * Carries the report type and paper id of the request alongside its HTTP response. Three public
 * static TYPE_ ints hold the values 1, 2 and 3.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 获取试卷报告 的响应数据处理类
 */
public class GetPaperReportResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;

	public static int TYPE_T_OVERALL = 1;

	public static int TYPE_T_ALL = 2;

	public static int TYPE_S_ALL = 3;

	private int mType;

	private long mPaperId;

	public GetPaperReportResponse(int type, long paperId)
	{
		mType = type;
		mPaperId = paperId;
	}

	public int getType()
	{
		return mType;
	}

	public long getPaperId()
	{
		return mPaperId;
	}
}
