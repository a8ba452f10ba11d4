/*
 * Builds a request for the class summary of one paper. It sends the token and the paper ID to host
 * type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取试卷班级概要
 */
public class GetPaperClassRequest extends HttpRequest
{
    public GetPaperClassRequest(Class<? extends BaseEntity> baseEntityClass, String token, int paperID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "GetPaperClass";
        mParams.put("Token",token);
        // Here paperID is an int, while the other paper requests in this package take a long.
        mParams.put("PaperID",""+paperID);
    }
}
