/*
 * Response to the bye request; it has no fields of its own and uses the error messages set by
 * WbHttpResponse.
 */
package renrarix.whiteboard.http.response;

import android.content.Context;

import util.http.HttpEntity;

/**
 * 断开连接 ，退出房间
 */
public class ByeResponse extends WbHttpResponse {
    public ByeResponse(Class<? extends HttpEntity> httpEntityClass, Context context) {
        super(httpEntityClass, context);
    }
}
