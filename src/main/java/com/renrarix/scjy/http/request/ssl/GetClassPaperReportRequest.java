/*
 * Builds a request for a class's exam report on one paper. It sends the token, the paper ID and
 * the class ID to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取 班级考试报告
 */
public class GetClassPaperReportRequest extends HttpRequest
{
    public GetClassPaperReportRequest(Class<? extends BaseEntity> baseEntityClass, String token, long paperID, int classID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "GetClassPaperReport";
        mParams.put("Token",token);
        mParams.put("PaperID",""+paperID);
        // classID is an int and paperID is a long. Both go out as decimal text.
        mParams.put("ClassID",""+classID);
    }
}
