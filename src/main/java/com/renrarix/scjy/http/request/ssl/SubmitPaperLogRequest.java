/*
 * Builds a request that submits a log entry for one paper. It sends the token, the paper ID and
 * the caller's content text to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 提交试卷日志
 */
public class SubmitPaperLogRequest extends HttpRequest
{
    public SubmitPaperLogRequest(Class<? extends BaseEntity> baseEntityClass, String token, long paperID, String content)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "SubmitPaperLog";
        mParams.put("Token",""+token);
        mParams.put("PaperID",""+paperID);
        // Because of the concatenation with "", a null content or token is sent as the text "null"
        // rather than being left out.
        mParams.put("Content",""+content);
    }
}
