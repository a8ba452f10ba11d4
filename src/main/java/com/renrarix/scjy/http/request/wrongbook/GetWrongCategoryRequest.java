/*
 * Builds a category query on host type 11 for the given id, with the token and fixed paging.
 */
package com.renrarix.scjy.http.request.wrongbook;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetWrongCategoryRequest extends HttpRequest {

    public GetWrongCategoryRequest(Class<? extends BaseEntity> resultClazz, String token, long id) {
        this.mBaseEntityClass = resultClazz;
        this.mHostAddressType = 11;
        this.mUrl = "GetWrongCategory";

        mParams.put("Token", token);
        // Always requests page 1 with ten items per page.
        mParams.put("pageIndex", "1");
        mParams.put("pageSize", "10");
        mParams.put("id", id + "");
    }

}
