/*
 * Response holder that keeps the SN passed to its constructor and returns it from getSN for the
 * reply handler.
 */
package com.renrarix.scjy.http.response;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class ABDepartmentItemsResponse extends HttpResponse {
	
	private static final long serialVersionUID = 1L;

	private String mSN;

	public ABDepartmentItemsResponse(String SN) {
		mSN = SN;
	}

	public String getSN() {
		return mSN;
	}
}
