/*
 * Base for the WBOpensvr/ requests, whose host is the address ShareManager returns for key 9, not
 * the whiteboard.api base.
 */
package renrarix.whiteboard.http.request;

import android.content.Context;

import com.renrarix.scjy.manager.ShareManager;

import util.http.HttpRequestN;

/**
 * 通信 请求
 */
public class HhwbHttpRequest extends HttpRequestN {

    public HhwbHttpRequest(Context context) {
        hostAddress = ShareManager.getHttpHostAddress(context, 9);
        // Subclass hostAddressType values end in a slash but do not start with one, so the host
        // supplies the separator.
        hostAddress += "/";
    }
}
