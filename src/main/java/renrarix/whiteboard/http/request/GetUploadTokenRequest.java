/*
 * Builds the upload token request, a JSON POST with action getUploadToken under session/, passing
 * a null JsonParser to WbHttpRequest.
 */
package renrarix.whiteboard.http.request;

import android.content.Context;

/**
 * 获取上传token
 */
public class GetUploadTokenRequest extends WbHttpRequest {
    public GetUploadTokenRequest(Context context) {
        super(context, null);
        action = "getUploadToken";
        hostAddressType = "session/";
    }
}
