/*
 * Response that holds a long id given at construction and returns it through getNewId.
 */
package com.renrarix.scjy.http.response.homework;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class GetHWByTeacherResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private long mNewId;
	
	public GetHWByTeacherResponse(long newId) {
		this.mNewId = newId;
	}
	

	public long getNewId() {
		return mNewId;
	}

	/**
	 * Takes an int, so a value beyond int range can only be set through the constructor.
	 */
	public void setNewId(int newId) {
		this.mNewId = newId;
	}
	
}
