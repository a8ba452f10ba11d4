/*
 * Builds the request that saves a patrol point's details: ID, name, code, image and memo.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 录入巡更点信息
 *
 */
public class UpdatePatrolPointRequest extends HttpRequest {
    public UpdatePatrolPointRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long ID, String name, String code, String memo,String Img) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "UpdatePatrolPoint";
        mParams.put("Token", Token);
        // Only ID is converted, from long to decimal text; name, code, Img and memo are stored
        // exactly as passed.
        mParams.put("ID", ""+ID );
        mParams.put("name", name);
        mParams.put("code", code);
        mParams.put("Img",Img);
        mParams.put("memo", memo);
    }
}
