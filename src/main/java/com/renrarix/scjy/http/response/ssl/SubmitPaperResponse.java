/*
 * A separate HTTP response type that adds only a serialVersionUID.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 上传试卷答案的数据处理类
 */
public class SubmitPaperResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
