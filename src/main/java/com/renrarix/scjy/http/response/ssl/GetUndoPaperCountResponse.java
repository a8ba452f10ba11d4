/*
 * A separate HTTP response type that adds only a serialVersionUID.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 获取未完成试卷的数量
 */
public class GetUndoPaperCountResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
