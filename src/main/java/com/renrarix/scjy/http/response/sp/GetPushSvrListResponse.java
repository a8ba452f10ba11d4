/*
 * Holds an int sp type given at construction, which getSpType returns with the reply.
 */
package com.renrarix.scjy.http.response.sp;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class GetPushSvrListResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private int mSpType;

	public int getSpType() {
		return mSpType;
	}
	
	public GetPushSvrListResponse(int spType) {
		mSpType = spType;
	}
}
