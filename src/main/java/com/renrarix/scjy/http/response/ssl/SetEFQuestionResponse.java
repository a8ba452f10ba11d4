/*
 * A separate HTTP response type that adds only a serialVersionUID.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 试卷相关的错误统计响应
 */
public class SetEFQuestionResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
