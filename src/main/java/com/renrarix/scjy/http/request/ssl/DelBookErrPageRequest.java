/*
 * Builds a request to delete one error-book page: the constructor sets the inherited fields to
 * host type 5, the response entity class, the endpoint name, the token and the ID.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 错题本删除
 */
public class DelBookErrPageRequest extends HttpRequest
{
    public DelBookErrPageRequest(Class<? extends BaseEntity> baseEntityClass, String token, long errID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "DelBookErrorPage";
        mParams.put("Token",token);
        // String concatenation sends the long ID as decimal text, so an ID of 42 goes out as "42".
        mParams.put("ID",""+errID);
    }
}
