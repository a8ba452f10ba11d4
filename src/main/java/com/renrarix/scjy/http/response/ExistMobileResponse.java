/*
 * Response holder whose phone number is filled in after construction through setPhone; it is null
 * until then.
 */
package com.renrarix.scjy.http.response;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class ExistMobileResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;

    private String mPhone;

    public ExistMobileResponse() {

    }

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public String getPhone() {
		return mPhone;
	}
}
