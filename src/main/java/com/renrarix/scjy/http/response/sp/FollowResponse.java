/*
 * Keeps an int sp id given at construction, which getSpId returns alongside the inherited response
 * data.
 */
package com.renrarix.scjy.http.response.sp;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 关注请求响应
 *
 */
public class FollowResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private int mSpId;
	
	public FollowResponse(int spId) {
		mSpId = spId;
	}
	
	public int getSpId() {
		return mSpId;
	}
}
