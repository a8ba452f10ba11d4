/*
 * Submits a scheduled message on host type 3 by URL-encoding the token, recipient SNs and names,
 * content, send time and a fixed message type into one query string. That string becomes the sole
 * "key" parameter, and the HTTP method code is set to 3.
 */
package com.renrarix.scjy.http.request.timing;

import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SubmitTimingMessageRequest extends HttpRequest {

    public SubmitTimingMessageRequest(Class<? extends BaseEntity> resultClazz, String token,
                                      SendEntity sendEntity, String content, String sendTime) {
        this.mBaseEntityClass = resultClazz;
        this.mHostAddressType = 3;
        this.mUrl = "SubmitTimingMessage";
        // Starts empty so that, if encoding throws, whatever pairs were already appended are still
        // sent.
        String key = "";
        try {
            key = "token=" + URLEncoder.encode(token, "UTF-8");
            key += "&recObject=" + URLEncoder.encode(sendEntity.getSNs(), "UTF-8");
            key += "&recName=" + URLEncoder.encode(sendEntity.getNames(), "UTF-8");
            // URLEncoder uses form encoding, so content "a b&c" is sent as "a+b%26c" and cannot
            // break the pair separators.
            key += "&content=" + URLEncoder.encode(content, "UTF-8");
            key += "&sendTime=" + URLEncoder.encode(sendTime, "UTF-8");
            key += "&msgType=" + URLEncoder.encode("1", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mParams.put("key", key);

        // This request also overrides the HTTP method code, with 3.
        mHttpMethod = 3;
    }

}
