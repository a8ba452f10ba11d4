/*
 * Response type for one request that adds no fields beyond HttpResponse.
 */
package com.renrarix.scjy.http.response.sp;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 获取推送与服务的消息历史响应
 *
 */
public class GetMsgHistoryResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
}
