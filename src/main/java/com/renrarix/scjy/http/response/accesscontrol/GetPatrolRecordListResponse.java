/*
 * Carries one patrol id, set once by the constructor and returned unchanged by its getter.
 */
package com.renrarix.scjy.http.response.accesscontrol;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class GetPatrolRecordListResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	private long mPatrolId;
	
	public GetPatrolRecordListResponse(long patrolId) {
		mPatrolId = patrolId;
	}
	
	public long getPatrolId() {
		return mPatrolId;
	}
	
}
