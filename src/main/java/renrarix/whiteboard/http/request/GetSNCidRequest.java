/*
 * Builds a GetSNCid query under WBOpensvr/ on the host set by HhwbHttpRequest, sending Token and
 * SN parameters.
 */
package renrarix.whiteboard.http.request;

import android.content.Context;

/**
 * 根据SN获取Cid
 */
public class GetSNCidRequest extends HhwbHttpRequest {

    public GetSNCidRequest(Context context, String token, String sn) {
        super(context);
        hostAddressType = "WBOpensvr/";
        action = "GetSNCid";
        // The + "" turns a null argument into the text null before it goes into params.
        params.put("Token", token + "");
        params.put("SN", sn + "");
    }



}
