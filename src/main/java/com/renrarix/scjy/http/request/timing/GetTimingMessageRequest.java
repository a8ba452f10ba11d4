/*
 * Builds a paged query for pending timing messages on host type 1, sending the token with page
 * size and index; the reply is parsed into the supplied entity class.
 */
package com.renrarix.scjy.http.request.timing;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetTimingMessageRequest extends HttpRequest {

    public GetTimingMessageRequest(Class<? extends BaseEntity> resultClazz, String token, int pageSize,
                                   int pageIndex) {
        this.mBaseEntityClass = resultClazz;
        this.mHostAddressType = 1;
        this.mUrl = "GetTimingMessage";

        mParams.put("Token", token);
        // Page numbers are passed through unchecked, as decimal strings.
        mParams.put("PageSize", pageSize + "");
        mParams.put("PageIndex", pageIndex + "");
    }

}
