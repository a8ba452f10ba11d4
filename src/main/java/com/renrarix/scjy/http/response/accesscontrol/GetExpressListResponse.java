/*
 * Wraps a single express id, set once in the constructor and read back.
 */
package com.renrarix.scjy.http.response.accesscontrol;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class GetExpressListResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	
	private int mExpressId;
	
	public GetExpressListResponse(int expressId) {
		
		mExpressId = expressId;
		
	}
	
	/**
	 * Returns the stored int widened to long, so the value is unchanged.
	 */
	public long getExpressId() {
		
		return mExpressId;
		
	}
	
}
