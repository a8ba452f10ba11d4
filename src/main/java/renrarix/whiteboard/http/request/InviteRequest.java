/*
 * Builds the request that sends an invitation: a JSON POST from WbHttpRequest with action invite
 * under session/.
 */
package renrarix.whiteboard.http.request;

import android.content.Context;

import util.base.JsonParser;

/**
 * 发起邀请
 */
public class InviteRequest extends WbHttpRequest {
    public InviteRequest(Context context, JsonParser jsonParser) {
        super(context, jsonParser);
        action = "invite";
        hostAddressType = "session/";
    }
}
