/*
 * A separate HTTP response type that adds only a serialVersionUID.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 获取试卷未完成班级列表的响应数据处理类
 */
public class GetPaperClassResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
