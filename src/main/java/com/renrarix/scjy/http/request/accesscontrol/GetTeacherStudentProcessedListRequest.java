/*
 * Builds the request for the processed student entry and exit records a teacher sees, filling
 * inherited HttpRequest fields: result class, host type, endpoint and parameters.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取教师--学生进出校园--已处理信息列表
 *
 */
public class GetTeacherStudentProcessedListRequest extends HttpRequest {
    public GetTeacherStudentProcessedListRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long userId) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "GetTeacherStudentProcessedList";
        mParams.put("Token", Token);
        mParams.put("ID", "" + userId);
        // Page size is fixed at "10"; callers cannot change it through this constructor.
        mParams.put("Size", "10");
    }
}
