/*
 * Builds a request for the number of papers not yet taken. Only the token is sent, to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 未考试试卷数量
 */
public class GetUndoPaperCountRequest extends HttpRequest
{
    public GetUndoPaperCountRequest(Class<? extends BaseEntity> baseEntityClass, String token)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "GetUndoPaperCount";
        mParams.put("Token",token);
    }
}
