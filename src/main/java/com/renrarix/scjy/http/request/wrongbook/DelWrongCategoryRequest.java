/*
 * Builds the DelWrongCategory call on host type 11, sending the token and category id as a string.
 */
package com.renrarix.scjy.http.request.wrongbook;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class DelWrongCategoryRequest extends HttpRequest {

    public DelWrongCategoryRequest(Class<? extends BaseEntity> resultClazz, String token, int id) {
        this.mBaseEntityClass = resultClazz;
        this.mHostAddressType = 11;
        this.mUrl = "DelWrongCategory";

        mParams.put("Token", token);
        // The key is lowercase "id" here, while DelWrongBookRequest uses "Id".
        mParams.put("id", id + "");
    }

}
