/*
 * Keeps an int type given at construction, which getType returns unchanged beside the inherited
 * response data.
 */
package com.renrarix.scjy.http.response.onlinepay;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 在线支付列表响应
 *
 */
public class GetPayListResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private int mType;
	
	public GetPayListResponse(int type) {
		mType = type;
	}
	
	public int getType() {
		return mType;
	}
	
}
