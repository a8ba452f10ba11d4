/*
 * Builds a request that logs a view of one book page. It sends the token, the book ID and the page
 * ID to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class SubBookPageLogRequest extends HttpRequest
{
    public SubBookPageLogRequest(Class<? extends BaseEntity> baseEntityClass,String token, long bookID, long pageID)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        // The endpoint name is SubmitBookPageLog, which is longer than the class name.
        mUrl = "SubmitBookPageLog";
        mParams.put("Token",token);
        mParams.put("BookID",""+bookID);
        mParams.put("PageID",""+pageID);
    }
}
