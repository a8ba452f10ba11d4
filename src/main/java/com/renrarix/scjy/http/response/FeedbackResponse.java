/*
 * Response type for the feedback call; it adds no fields of its own.
 */
package com.renrarix.scjy.http.response;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class FeedbackResponse extends HttpResponse {
	
	private static final long serialVersionUID = 1L;

	public FeedbackResponse() {
		
	}
}
