/*
 * Builds the AddWrongCategory call on host type 11, sending the token and the new category name as
 * given; the reply is parsed into resultClazz.
 */
package com.renrarix.scjy.http.request.wrongbook;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class AddWrongCategoryRequest extends HttpRequest {

    public AddWrongCategoryRequest(Class<? extends BaseEntity> resultClazz, String token, String name) {
        this.mBaseEntityClass = resultClazz;
        this.mHostAddressType = 11;
        this.mUrl = "AddWrongCategory";

        mParams.put("Token", token);
        mParams.put("Name", name);
    }

}
