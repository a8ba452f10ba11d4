/*
 * Builds the request for a student's entry and exit approval info by filling the inherited
 * HttpRequest fields in its constructor.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取学生进出校园审批信息
 *
 */
public class GetStudentOutInInfoRequest extends HttpRequest {
    public GetStudentOutInInfoRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long userId) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "GetStudentOutInInfo";
        mParams.put("Token", Token);
        // Concatenating with "" turns the long into decimal text, e.g. 42 becomes "42".
        mParams.put("ID", "" + userId);
    }
}
