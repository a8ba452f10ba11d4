/*
 * Response holder that keeps the SN given at construction so the reply handler can read it back.
 */
package com.renrarix.scjy.http.response;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class ABClassItemsResponse extends HttpResponse {
	
	private static final long serialVersionUID = 1L;

	private String mSN;

	public ABClassItemsResponse(String SN) {
		mSN = SN;
	}

	public String getSN() {
		return mSN;
	}
}
