/*
 * Builds the request that fetches one patrol task, setting the inherited HttpRequest fields in the
 * constructor.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取巡更任务信息
 *
 */
public class GetPatrolTaskInfoRequest extends HttpRequest
{
    public GetPatrolTaskInfoRequest(Class<? extends BaseEntity> baseEntityClass, String Token, String ID) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "GetPatrolTaskInfo";
        mParams.put("Token", Token);
        // ID arrives as a String and is stored unchanged, unlike sibling requests that convert a
        // long.
        mParams.put("ID", ID);
    }
}
