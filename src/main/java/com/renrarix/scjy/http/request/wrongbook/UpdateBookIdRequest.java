/*
 * Builds the UpdateBookId call on host type 11, sending the token, two ids and a state as decimal
 * strings.
 */
package com.renrarix.scjy.http.request.wrongbook;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class UpdateBookIdRequest extends HttpRequest {

    public UpdateBookIdRequest(Class<? extends BaseEntity> resultClazz, String token, int courseId,
                               long id, int state) {
        this.mBaseEntityClass = resultClazz;
        this.mHostAddressType = 11;
        this.mUrl = "UpdateBookId";

        mParams.put("Token", token);
        // The courseId argument is sent under "id", and the id argument is sent under "bookid".
        mParams.put("id", courseId + "");
        mParams.put("bookid", id + "");
        mParams.put("state", state + "");
    }

}
