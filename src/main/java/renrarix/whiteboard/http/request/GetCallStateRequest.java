/*
 * Builds a GetCallState query under WBOpensvr/ on the host set by HhwbHttpRequest, sending the
 * token and receiver serial number as parameters.
 */
package renrarix.whiteboard.http.request;

import android.content.Context;

/**
 * 获取呼叫状态
 */
public class GetCallStateRequest extends HhwbHttpRequest {

    public GetCallStateRequest(Context context, String token, String sn) {
        super(context);
        hostAddressType = "WBOpensvr/";
        action = "GetCallState";
        // Appending an empty string means a null token or serial is sent as the text null, not as
        // a null value.
        params.put("Token", token + "");
        params.put("receiverSN", sn + "");
    }



}
