/*
 * Builds the request that disconnects and leaves the room: a JSON POST from WbHttpRequest with
 * action bye under session/.
 */
package renrarix.whiteboard.http.request;

import android.content.Context;

import util.base.JsonParser;

/**
 * 断开连接 ，退出房间
 */
public class ByeRequest extends WbHttpRequest {
    public ByeRequest(Context context, JsonParser jsonParser) {
        super(context, jsonParser);
        action = "bye";
        hostAddressType = "session/";
    }
}
