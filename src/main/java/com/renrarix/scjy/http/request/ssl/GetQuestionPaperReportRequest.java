/*
 * Builds a request for the per-question report of one paper. It sends the token, the paper ID and
 * the class ID to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取试卷试题报告
 */
public class GetQuestionPaperReportRequest extends HttpRequest
{
    public GetQuestionPaperReportRequest(Class<? extends BaseEntity> baseEntityClass, String token, long paperID, int classID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "GetQuestionPaperReport";
        mParams.put("Token",token);
        mParams.put("PaperID",""+paperID);
        // The int classID goes out as decimal text, the same as the paper ID.
        mParams.put("ClassID",""+classID);
    }
}
