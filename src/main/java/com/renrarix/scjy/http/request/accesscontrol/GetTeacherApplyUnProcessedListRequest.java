/*
 * Builds the request for a teacher's unprocessed campus entry and exit approvals, filling
 * inherited HttpRequest fields: result class, host type, endpoint name and parameters.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取老师进出校园审批--未处理信息列表
 *
 */
public class GetTeacherApplyUnProcessedListRequest extends HttpRequest {
    public GetTeacherApplyUnProcessedListRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long userId) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "GetTeacherApplyUnProcessedList";
        mParams.put("Token", Token);
        mParams.put("ID", "" + userId);
        // Page size is fixed at "10"; callers cannot change it through this constructor.
        mParams.put("Size", "10");
    }
}
