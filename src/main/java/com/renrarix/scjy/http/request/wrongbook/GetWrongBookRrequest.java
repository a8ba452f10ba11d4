/*
 * Builds a wrong-book query on host type 11, sending the token, category id, id, date, dir and cur
 * as strings.
 */
package com.renrarix.scjy.http.request.wrongbook;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetWrongBookRrequest extends HttpRequest {
    public GetWrongBookRrequest(Class<? extends BaseEntity> resultClazz, String token, int categoryid, int id, String date, int dir, int cur) {
        mBaseEntityClass = resultClazz;
        mHostAddressType = 11;
        mUrl = "GetWrongBook";
        mParams.put("Token", token);
        // Paging is fixed to the first page of ten, so callers cannot request later pages through
        // this constructor.
        mParams.put("pageIndex", "1");
        mParams.put("pageSize", "10");
        mParams.put("id", id + "");
        mParams.put("categoryid", categoryid + "");
        mParams.put("date", date);
        mParams.put("dir", dir + "");
        mParams.put("cur", cur + "");
    }
}
