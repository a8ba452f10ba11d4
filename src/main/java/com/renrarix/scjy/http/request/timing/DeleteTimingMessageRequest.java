/*
 * Builds the DeleteTimingMessage call on host type 1, sending the token and one id as its decimal
 * string; the reply is parsed into the supplied entity class.
 */
package com.renrarix.scjy.http.request.timing;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class DeleteTimingMessageRequest extends HttpRequest {

    public DeleteTimingMessageRequest(Class<? extends BaseEntity> resultClazz, String token, long ids) {
        this.mBaseEntityClass = resultClazz;
        this.mHostAddressType = 1;
        this.mUrl = "DeleteTimingMessage";

        mParams.put("Token", token);
        mParams.put("IDs", ids + "");
    }

}
