/*
 * Holds the push flag given when the request was built, readable through getPushState after the
 * response arrives.
 */
package com.renrarix.scjy.http.response;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class SetOnlineSmsResponse extends HttpResponse {
    private static final long serialVersionUID = 1L;

    private boolean mIsPush;

    public SetOnlineSmsResponse(boolean isPush) {
        mIsPush = isPush;
    }

    public boolean getPushState() {
        return mIsPush;
    }

}
