/*
 * Builds a request for a course's paper list, one page at a time. It sends the token, the course
 * ID and caller-chosen paging values to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取试卷列表
 */
public class GetPaperListRequest extends HttpRequest
{
    public GetPaperListRequest(Class<? extends BaseEntity> baseEntityClass, String token, long courseID, int pageSize, int pageIndex)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "GetPaperList";
        mParams.put("Token",token);
        mParams.put("CourseID",""+courseID);
        // Both paging values come from the caller. A size of 20 and an index of 2 go out as "20"
        // and "2".
        mParams.put("PageSize",""+pageSize);
        mParams.put("PageIndex",""+pageIndex);
    }
}
