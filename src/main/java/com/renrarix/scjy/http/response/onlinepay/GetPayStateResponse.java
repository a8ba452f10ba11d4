/*
 * Response that records a long timestamp given at construction, so the receiver can read it back
 * with the reply through getTimestamp.
 */
package com.renrarix.scjy.http.response.onlinepay;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 获取支付是否成功响应
 *
 */
public class GetPayStateResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private long mTimestamp;
	
	public long getTimestamp() {
		return mTimestamp;
	}
	
	public GetPayStateResponse(long timestamp) {
		mTimestamp = timestamp;
	}
	
}
