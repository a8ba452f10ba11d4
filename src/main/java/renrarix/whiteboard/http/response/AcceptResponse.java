/*
 * Response to the accept request; it has no fields of its own and uses the localized error
 * messages from WbHttpResponse.
 */
package renrarix.whiteboard.http.response;

import android.content.Context;

import util.http.HttpEntity;

/**
 * 接受邀请
 */
public class AcceptResponse extends WbHttpResponse {
    public AcceptResponse(Class<? extends HttpEntity> httpEntityClass, Context context) {
        super(httpEntityClass, context);
    }
}
