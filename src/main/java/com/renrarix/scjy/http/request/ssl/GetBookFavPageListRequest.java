/*
 * Builds a request for the favorite pages of one book. It sends the token, the book ID and a
 * favorite ID as text to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 收藏页列表
 */
public class GetBookFavPageListRequest extends HttpRequest
{
    public GetBookFavPageListRequest(Class<? extends BaseEntity> baseEntityClass, String token, long bookID, long favorID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "GetBookFavoritePageList";
        mParams.put("Token",token);
        mParams.put("BookID",""+bookID);
        mParams.put("FavoriteID",""+favorID);
        // Page size is fixed at "10", the same as for the error-page list.
        mParams.put("PageSize","10");
    }
}
