/*
 * Builds a request for the error-book pages of one book. It sends the token, the book ID and an
 * error ID as text to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 错题页列表
 */
public class GetBookErrPageListRequest extends HttpRequest
{
    public GetBookErrPageListRequest(Class<? extends BaseEntity> baseEntityClass, String token, long errBookID, long errPageID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "GetBookErrorPageList";
        mParams.put("Token",token);
        mParams.put("BookID",""+errBookID);
        mParams.put("ErrorID",""+errPageID);
        // Page size is fixed at "10". This constructor gives callers no way to change it.
        mParams.put("PageSize","10");
    }
}
