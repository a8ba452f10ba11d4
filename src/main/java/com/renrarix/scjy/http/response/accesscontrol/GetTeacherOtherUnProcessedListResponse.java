/*
 * Carries one apply id set in the constructor; no setter exists, so callers can only read it.
 */
package com.renrarix.scjy.http.response.accesscontrol;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class GetTeacherOtherUnProcessedListResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private long mApplyId;
	
	public GetTeacherOtherUnProcessedListResponse(long applyId) {
		mApplyId = applyId;
	}
	
	public long getApplyId() {
		return mApplyId;
	}
	
}
