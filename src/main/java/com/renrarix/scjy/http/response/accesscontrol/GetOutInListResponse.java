/*
 * Holds a person out-in id and its type, both fixed at construction and read through getters, with
 * no setters.
 */
package com.renrarix.scjy.http.response.accesscontrol;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class GetOutInListResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	
	private long mPersonOutInId;
	/**
	 * Stored as given, with no range check.
	 */
	private int mPersonOutInType;

	public GetOutInListResponse (long personOutInId, int personOutInType) {
		
		mPersonOutInId = personOutInId;
		mPersonOutInType = personOutInType;
		
	}
	
	public long getPersonOutInId() {
		
		return mPersonOutInId;
		
	}
	
	public int getPersonOutInType() {
		
		return mPersonOutInType;
		
	}
	
}
