/*
 * Builds the invitation-accept request: a JSON POST from WbHttpRequest with action accept under
 * host address type session/.
 */
package renrarix.whiteboard.http.request;

import android.content.Context;

import util.base.JsonParser;

/**
 * 接受邀请
 */
public class AcceptRequest extends WbHttpRequest {
    public AcceptRequest(Context context, JsonParser jsonParser) {
        super(context, jsonParser);
        action = "accept";
        hostAddressType = "session/";
    }
}
