/*
 * Builds the call that deletes timing-message history on host type 1, posting the token and one
 * id; the reply is parsed into the supplied entity class.
 */
package com.renrarix.scjy.http.request.timing;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class DeleteTimingMessageHistoryRequest extends HttpRequest {

    public DeleteTimingMessageHistoryRequest(Class<? extends BaseEntity> resultClazz, String token,
                                             long ids) {
        this.mBaseEntityClass = resultClazz;
        this.mHostAddressType = 1;
        this.mUrl = "DeleteTimingMessageHistory";

        mParams.put("Token", token);
        // The single long id is sent as its decimal string, so 42 becomes "42".
        mParams.put("IDs", ids + "");
    }

}
