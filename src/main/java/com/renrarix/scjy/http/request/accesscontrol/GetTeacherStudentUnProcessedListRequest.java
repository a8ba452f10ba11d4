/*
 * Builds the request for the unprocessed student entry and exit records a teacher sees, filling
 * inherited HttpRequest fields: result class, host type, endpoint and parameters.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 老师 学生进出校园--未处理列表
 *
 */
public class GetTeacherStudentUnProcessedListRequest extends HttpRequest {
    public GetTeacherStudentUnProcessedListRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long userId) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "GetTeacherStudentUnProcessedList";
        mParams.put("Token", Token);
        mParams.put("ID", "" + userId);
        // Page size is fixed at "10"; callers cannot change it through this constructor.
        mParams.put("Size", "10");
    }
}
