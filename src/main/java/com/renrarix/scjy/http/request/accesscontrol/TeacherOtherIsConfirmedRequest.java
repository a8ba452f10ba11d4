/*
 * Builds the request confirming that a teacher who went out has arrived.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 进出校园 --老师外出确认到达
 *
 */
public class TeacherOtherIsConfirmedRequest extends HttpRequest {
    public TeacherOtherIsConfirmedRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long ID) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "TeacherOtherIsConfirmed";
        mParams.put("Token", Token);
        // The long ID is sent as decimal text, e.g. 3001 becomes "3001", under the key "ID".
        mParams.put("ID", "" + ID);
    }
}
