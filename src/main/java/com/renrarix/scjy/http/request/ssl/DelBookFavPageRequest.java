/*
 * Builds a request to delete a favorites page: the constructor sets host type 5, the response
 * entity class, the endpoint name, the token, and the page ID as text.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 收藏夹删除
 */
public class DelBookFavPageRequest extends HttpRequest
{
    public DelBookFavPageRequest(Class<? extends BaseEntity> baseEntityClass, String token, long favID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "DelBookFavoritePage";
        mParams.put("Token",token);
        // The ID goes out as decimal text; 7 becomes "7".
        mParams.put("ID",""+favID);
    }
}
