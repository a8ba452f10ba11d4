/*
 * Builds the DelWrongBook call on host type 11, sending the token and the entry id as a decimal
 * string under the key "Id".
 */
package com.renrarix.scjy.http.request.wrongbook;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class DelWrongBookRequest extends HttpRequest {

    public DelWrongBookRequest(Class<? extends BaseEntity> resultClazz, String token, int id) {
        this.mBaseEntityClass = resultClazz;
        this.mHostAddressType = 11;
        this.mUrl = "DelWrongBook";

        mParams.put("Token", token);
        mParams.put("Id", id + "");
    }

}
