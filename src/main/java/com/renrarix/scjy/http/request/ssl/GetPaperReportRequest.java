/*
 * Builds a request for a personal or class exam report on one paper. It sends the token, the paper
 * ID, a type, a person type, and an optional user ID.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取 个人、班级考试报告
 */
public class GetPaperReportRequest extends HttpRequest
{
    public GetPaperReportRequest(Class<? extends BaseEntity> baseEntityClass, String token, long paperID, int type, int personType, long userID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "GetPaperReport";
        // Because of the concatenation, a null token is sent as the text "null".
        mParams.put("Token",""+token);
        mParams.put("PaperID",""+paperID);
        mParams.put("Type",""+type);
        mParams.put("PersonType",""+personType);
        // userID is added only when it is positive. A value of 0 or any negative value leaves the
        // parameter out entirely.
        if(userID > 0l){
            mParams.put("userID",""+userID);
        }
    }
}
