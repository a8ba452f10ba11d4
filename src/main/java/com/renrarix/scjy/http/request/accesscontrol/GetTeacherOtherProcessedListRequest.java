/*
 * Builds the request for a teacher's processed special leave approvals, filling inherited
 * HttpRequest fields: result class, host type, endpoint name and parameters.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取 老师--其他出校--已处理列表
 *
 */
public class GetTeacherOtherProcessedListRequest extends HttpRequest {
    public GetTeacherOtherProcessedListRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long userId) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "GetTeacherOtherProcessedList";
        mParams.put("Token", Token);
        mParams.put("ID", "" + userId);
        // Page size is fixed at "10"; callers cannot change it through this constructor.
        mParams.put("Size", "10");
    }
}
