/*
 * Holds an SN given at construction so the handler of the response can read it back.
 */
package com.renrarix.scjy.http.response;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class PersonDetailInfoResponse extends HttpResponse {
    private static final long serialVersionUID = 1L;

    private String mSN;

    public PersonDetailInfoResponse(String sn) {
        mSN = sn;
    }

    public String getSN() {
        return mSN;
    }
}
