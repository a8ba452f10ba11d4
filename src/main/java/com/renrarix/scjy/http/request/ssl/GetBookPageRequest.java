/*
 * Builds a request for one page-sized batch of a book's pages. It sends the token, the book ID and
 * a page index to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 获取电子书 页列表
 */
public class GetBookPageRequest extends HttpRequest
{
    public GetBookPageRequest(Class<? extends BaseEntity> baseEntityClass, String token, long bookID,long pageIndex)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "GetBookPage";
        mParams.put("Token",token);
        mParams.put("BookID",""+bookID);
        // The pageIndex argument goes out under the key PageNO, not PageIndex. Page size stays
        // fixed at "10".
        mParams.put("PageNO",""+pageIndex);
        mParams.put("PageSize","10");
    }
}
