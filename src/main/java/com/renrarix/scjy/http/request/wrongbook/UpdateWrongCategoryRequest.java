/*
 * Builds the UpdateWrongCategory call on host type 11, sending the token, the new name and the
 * category id as a string.
 */
package com.renrarix.scjy.http.request.wrongbook;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class UpdateWrongCategoryRequest extends HttpRequest {

    public UpdateWrongCategoryRequest(Class<? extends BaseEntity> resultClazz, String token, String name, long id) {
        this.mBaseEntityClass = resultClazz;
        this.mHostAddressType = 11;
        this.mUrl = "UpdateWrongCategory";

        mParams.put("Token", token);
        mParams.put("Name", name);
        mParams.put("id", id + "");
    }

}
