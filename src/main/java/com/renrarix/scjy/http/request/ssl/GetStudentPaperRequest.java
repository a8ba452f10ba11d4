/*
 * Builds a request for student score reports on one paper within a class. It sends the token, the
 * paper ID and the class ID as text.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取学生成绩列表
 */
public class GetStudentPaperRequest extends HttpRequest
{
    public GetStudentPaperRequest(Class<? extends BaseEntity> baseEntityClass, String token, long paperID, int classID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        // The endpoint name is GetStudentPaperReport, which differs from the class name.
        mUrl = "GetStudentPaperReport";
        mParams.put("Token",token);
        mParams.put("PaperID",""+paperID);
        mParams.put("ClassID",""+classID);
    }
}
