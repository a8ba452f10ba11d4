/*
 * Builds a request for the textbook list of one course. It sends the token and the course ID to
 * host type 5 under the endpoint name.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取电子教材列表
 */
public class GetBookListRequest extends HttpRequest
{
    public GetBookListRequest(Class<? extends BaseEntity> baseEntityClass, String token, long courseID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "GetBookList";
        mParams.put("Token",token);
        mParams.put("CourseID",""+courseID);
        // PageIndex is always sent as the fixed text "-1". No constructor argument can change it.
        mParams.put("PageIndex","-1");
    }

}
