/*
 * Builds a paged query for timing-message history on host type 1, sending the token plus page size
 * and page index; the reply is parsed into resultClazz.
 */
package com.renrarix.scjy.http.request.timing;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetTimingMessageHistoryRequest extends HttpRequest {

    public GetTimingMessageHistoryRequest(Class<? extends BaseEntity> resultClazz, String token, int pageSize, int pageIndex) {
        this.mBaseEntityClass = resultClazz;
        this.mHostAddressType = 1;
        this.mUrl = "GetTimingMessageHistory";

        mParams.put("Token", token);
        // Both paging values are sent as decimal strings with no range check here, so 20 and 1
        // become "20" and "1".
        mParams.put("PageSize", pageSize + "");
        mParams.put("PageIndex", pageIndex + "");
    }

}
