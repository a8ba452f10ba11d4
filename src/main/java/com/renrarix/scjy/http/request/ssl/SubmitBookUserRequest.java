/*
 * Builds a request that submits a user record for one book. It sends the token and the book ID as
 * text to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class SubmitBookUserRequest extends HttpRequest
{
    public SubmitBookUserRequest(Class<? extends BaseEntity> baseEntityClass, String token, long bookID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "SubmitBookUser";
        mParams.put("Token",token);
        mParams.put("BookID",""+bookID);
    }
}
