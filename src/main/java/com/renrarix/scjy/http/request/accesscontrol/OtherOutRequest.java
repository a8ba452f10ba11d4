/*
 * Builds the special approval request, giving the inherited HttpRequest fields the endpoint, host
 * type and parameters.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 特殊审批
 *
 */
public class OtherOutRequest extends HttpRequest {
    public OtherOutRequest(Class<? extends BaseEntity> baseEntityClass, String Token, long userId) {
        mBaseEntityClass = baseEntityClass;
        mHostAddressType = 15;
        mUrl = "OtherOut";
        mParams.put("Token", Token);
        // The long id is turned into decimal text, e.g. 7 becomes "7".
        mParams.put("ID", ""+userId);
    }
}
