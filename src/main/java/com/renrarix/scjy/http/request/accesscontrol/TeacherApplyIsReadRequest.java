/*
 * Builds the request that marks a teacher's entry and exit application as read.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 进出校园--教师申请--已读
 *
 */
public class TeacherApplyIsReadRequest extends HttpRequest {
    public TeacherApplyIsReadRequest(Class<? extends BaseEntity>baseEntityClass, String Token, long userId) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "TeacherApplyIsRead";
        mParams.put("Token", Token);
        // The long id is sent as decimal text, e.g. 105 becomes "105", under the key "ID".
        mParams.put("ID", ""+userId);
    }
}
