/*
 * Builds the request that syncs whiteboard state: a JSON POST from WbHttpRequest with action
 * syncState under session/.
 */
package renrarix.whiteboard.http.request;

import android.content.Context;

import util.base.JsonParser;

/**
 * 同步数据
 */
public class SyncStateRequest extends WbHttpRequest {
    public SyncStateRequest(Context context, JsonParser jsonParser) {
        super(context, jsonParser);
        action = "syncState";
        hostAddressType = "session/";
    }
}
