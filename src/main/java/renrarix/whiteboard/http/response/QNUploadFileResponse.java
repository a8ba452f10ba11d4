/*
 * Response to a file upload; it adds no fields and uses the localized error messages from
 * WbHttpResponse.
 */
package renrarix.whiteboard.http.response;

import android.content.Context;

import util.http.HttpEntity;

/**
 * 文件上传响应
 */
public class QNUploadFileResponse extends WbHttpResponse {
    public QNUploadFileResponse(Class<? extends HttpEntity> httpEntityClass, Context context) {
        super(httpEntityClass, context);
    }
}
