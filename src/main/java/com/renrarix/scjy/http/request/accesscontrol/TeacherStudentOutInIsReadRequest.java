/*
 * Builds the request that marks a student's entry and exit record as viewed by a teacher.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 教师学生进出校园--学生信息已查询
 */
public class TeacherStudentOutInIsReadRequest extends HttpRequest {
    public TeacherStudentOutInIsReadRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long id) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "TeacherStudentOutInIsRead";
        mParams.put("Token", Token);
        // The long id is sent as decimal text, e.g. 9 becomes "9", under the key "ID".
        mParams.put("ID", "" + id);
    }
}
