/*
 * Response holder that keeps the integer type given at construction for the reply handler.
 */
package com.renrarix.scjy.http.response;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class GetBrushCardResponse extends HttpResponse {
	
	private static final long serialVersionUID = 1L;

	private int mType;

	public GetBrushCardResponse(int type) {
		this.mType = type;
	}
	
	public int getType() {
		return mType;
	}
}
