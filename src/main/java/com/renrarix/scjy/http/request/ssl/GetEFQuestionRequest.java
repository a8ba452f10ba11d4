/*
 * Builds a request for a course's error-prone question list. It sends the token, the course, an EF
 * ID, a type and a page size to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取易错题列表
 */
public class GetEFQuestionRequest extends HttpRequest
{
    public GetEFQuestionRequest(Class<? extends BaseEntity> baseEntityClass, String token, long courseID, int type, long efID,int pageSize)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "GetEFQuestion";
        mParams.put("Token",token);
        mParams.put("CourseID",""+courseID);
        // Unlike the book-list requests, the caller supplies the page size. efID and type are
        // passed on as given, with no range check.
        mParams.put("EFID",""+efID);
        mParams.put("Type",""+type);
        mParams.put("PageSize",""+pageSize);
    }
}
