/*
 * Holds an int sp type given at construction, which getSpType returns alongside the inherited
 * reply data.
 */
package com.renrarix.scjy.http.response.sp;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 获取推送与服务的分类响应
 *
 */
public class GetPushSvrCategoryResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mSpType;
	
	public int getSpType() {
		return mSpType;
	}
	
	public GetPushSvrCategoryResponse(int spType) {
		mSpType = spType;
	}
}
