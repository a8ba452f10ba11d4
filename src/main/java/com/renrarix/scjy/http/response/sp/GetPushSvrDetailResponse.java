/*
 * Holds an int sp id given at construction, which getSpId returns alongside the inherited reply
 * data.
 */
package com.renrarix.scjy.http.response.sp;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 获取推送与服务详情响应
 */
public class GetPushSvrDetailResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mSpId;

	public int getSpId() {
		return mSpId;
	}

	public GetPushSvrDetailResponse(int spId) {
		mSpId = spId;
	}
}
