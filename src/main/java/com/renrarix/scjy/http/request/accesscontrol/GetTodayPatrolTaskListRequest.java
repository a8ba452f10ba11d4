/*
 * Builds the request for the latest patrol task list by filling the inherited HttpRequest fields
 * in its constructor.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 最新巡更任务信息
 *
 */
public class GetTodayPatrolTaskListRequest extends HttpRequest{
    public GetTodayPatrolTaskListRequest(Class<? extends BaseEntity>baseEntityClass, String Token, long userId) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "GetTodayPatrolTaskList";
        mParams.put("Token", Token);
        // The long id becomes decimal text; the page size beside it is fixed at "10".
        mParams.put("ID", ""+userId);
        mParams.put("Size", "10");
    }
}
