/*
 * Builds a request that adds a book page to the favorites. It sends the token, the book ID and the
 * page ID as text to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 添加收藏夹
 */
public class SetBookFavPageRequest extends HttpRequest
{
    public SetBookFavPageRequest(Class<? extends BaseEntity> baseEntityClass, String token, long bookID, long pageID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "SetBookFavoritePage";
        mParams.put("Token",token);
        mParams.put("BookID",""+bookID);
        mParams.put("PageID",""+pageID);
    }
}
