/*
 * A separate HTTP response type that adds only a serialVersionUID.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 上传试卷答题日志的响应数据处理类
 */
public class SubmitPaperLogResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
