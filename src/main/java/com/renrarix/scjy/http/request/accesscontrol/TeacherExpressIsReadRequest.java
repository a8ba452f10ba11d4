/*
 * Builds the request that marks a parcel notice as viewed by the teacher.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @Description: 快递—已查看 老师在学校面板动态表
 */
public class TeacherExpressIsReadRequest extends HttpRequest {
    public TeacherExpressIsReadRequest(Class<? extends BaseEntity> baseEntityClass, String Token, int ID) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "TeacherExpressIsRead";
        mParams.put("Token", Token);
        // This constructor takes an int rather than a long; it is converted to decimal text, e.g.
        // 12 becomes "12".
        mParams.put("ID", "" + ID);
    }
}
