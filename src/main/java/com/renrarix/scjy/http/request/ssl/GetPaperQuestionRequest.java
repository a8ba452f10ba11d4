/*
 * Builds a request for the questions of one paper. It sends the token and the paper ID as text to
 * host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 试卷、试题
 */
public class GetPaperQuestionRequest extends HttpRequest
{
    public GetPaperQuestionRequest(Class<? extends BaseEntity> baseEntityClass, String token, long paperID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "GetPaperQuestion";
        mParams.put("Token",token);
        mParams.put("PaperID",""+paperID);
    }
}
