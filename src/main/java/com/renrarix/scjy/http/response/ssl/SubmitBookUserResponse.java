/*
 * A separate HTTP response type that adds only a serialVersionUID.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 传递智课卡客户信息的响应数据处理类
 */
public class SubmitBookUserResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
