/*
 * Builds a request to delete one entry from the error-prone question list, identified by its ID,
 * and sends it with the token to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 删除易错题
 */
public class DelEFQuestionRequest extends HttpRequest
{
    public DelEFQuestionRequest(Class<? extends BaseEntity> baseEntityClass, String token, long efID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "DelEFQuestion";
        mParams.put("Token",token);
        // The long ID becomes decimal text through concatenation.
        mParams.put("ID",""+efID);
    }
}
