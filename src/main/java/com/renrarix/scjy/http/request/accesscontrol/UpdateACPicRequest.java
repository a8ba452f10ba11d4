/*
 * Builds the image upload request, encoding token, length, type, use and a timestamp in the URL
 * path while the file name goes in the parameters.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import android.content.Context;

import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 上传图片，地址格式：UploadAttach/Token/msLength/0/png（图片格式）/用途/时间戳  Param：filename  图片信息
 */
public class UpdateACPicRequest extends HttpRequest {

    public UpdateACPicRequest(Class<? extends BaseEntity> baseEntityClass, Context context, String fileName,
                              String msLength) {
        mBaseEntityClass = baseEntityClass;
        // The token is read from GlobalManager with the given context instead of being passed in.
        String mToken = GlobalManager.getToken(context);
        mHostAddressType = 3;
        String type = "png";
        String use = "FK";

        // With token "abc", msLength "2048" and time 123, the path becomes
        // "UploadAttach/abc/2048/0/png/FK/123", so each call yields a different URL.
        mUrl = "UploadAttach/" + mToken + "/" + msLength + "/0/" + type + "/" + use + "/"
                + System.currentTimeMillis();

        mParams.put("filename", fileName);
        // Unlike its siblings, this request also sets mHttpMethod.
        mHttpMethod = 2;
    }
}
