/*
 * Builds a request that adds a book page to the error book. It sends the token, the book ID and
 * the page ID to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 添加错题页
 */
public class SetBookErrPageRequest extends HttpRequest
{
    public SetBookErrPageRequest(Class<? extends BaseEntity> baseEntityClass, String token, long bookID, long pageID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "SetBookErrorPage";
        mParams.put("Token",token);
        mParams.put("BookID",""+bookID);
        // Both IDs go out as decimal text. A page ID of 15 becomes "15".
        mParams.put("PageID",""+pageID);
    }
}
