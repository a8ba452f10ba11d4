/*
 * Records the request type passed at construction, so the handler of the response can tell which
 * kind of user-info request it answers.
 */
package com.renrarix.scjy.http.response;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class UserInfoResponse extends HttpResponse {
    private static final long serialVersionUID = 1L;

    private int mRequestType;

    public UserInfoResponse(int requestType) {
        mRequestType = requestType;
    }

    public int getRequestType() {
        return mRequestType;
    }
}
