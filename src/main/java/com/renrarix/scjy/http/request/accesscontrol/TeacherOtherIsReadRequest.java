/*
 * Builds the request that marks a teacher's special leave record as read.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 进出校园 --老师已读
 *
 */
public class TeacherOtherIsReadRequest extends HttpRequest {
    public TeacherOtherIsReadRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long ID) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "TeacherOtherIsRead";
        mParams.put("Token", Token);
        // The long ID is sent as decimal text, e.g. 58 becomes "58", under the key "ID".
        mParams.put("ID", "" + ID);
    }
}
