/*
 * Response holder with an SN that is set after construction through setSn and is null until then.
 */
package com.renrarix.scjy.http.response;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class GetPersonInfoResponse extends HttpResponse {
	
	private static final long serialVersionUID = 1L;

	public GetPersonInfoResponse() {
		
	}
	
	private String mSn;

	public String getSn() {
		return mSn;
	}

	public void setSn(String sn) {
		this.mSn = sn;
	}
}
