/*
 * Response holding a time string that the constructor sets and getCardTime and setCardTime read
 * and replace, next to the inherited reply data.
 */
package com.renrarix.scjy.http.response.register;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class SubmitLocationAttendenceResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	private String time;
	
	public SubmitLocationAttendenceResponse(String time){
		this.time = time;
	}
	
	public String getCardTime() {
		return time;
	}
	
	public void setCardTime(String time) {
		this.time = time;
	}

	
}
