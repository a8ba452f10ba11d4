/*
 * Builds a request that adds a question from a paper to the error-prone list. It sends the token,
 * the paper ID, the question ID and a type.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 添加易错题
 */
public class SetEFQuestionRequest extends HttpRequest
{
    public SetEFQuestionRequest(Class<? extends BaseEntity> baseEntityClass, String token, long paperID, long questionID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "SetEFQuestion";
        mParams.put("Token",token);
        mParams.put("PaperID",""+paperID);
        mParams.put("QuestionID",""+questionID);
        // Type is always sent as the fixed text "2". This constructor gives the caller no way to
        // set it.
        mParams.put("Type","2");
    }
}
