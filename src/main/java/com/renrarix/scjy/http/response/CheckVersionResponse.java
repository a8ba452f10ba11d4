/*
 * Response holder that records, at construction, whether the version check was started from home,
 * for the reply handler to read.
 */
package com.renrarix.scjy.http.response;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class CheckVersionResponse extends HttpResponse {
	
	private static final long serialVersionUID = 1L;

	private boolean mHomeCheck;
	
	public CheckVersionResponse(boolean isHomeCheck) {
		this.mHomeCheck = isHomeCheck;
	}

	public boolean isHomeCheck() {
		return mHomeCheck;
	}
}
