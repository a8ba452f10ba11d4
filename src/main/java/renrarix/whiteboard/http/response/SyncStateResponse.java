/*
 * Response to the state sync request; it is declared Serializable but adds no fields to
 * WbHttpResponse.
 */
package renrarix.whiteboard.http.response;

import android.content.Context;

import java.io.Serializable;

import util.http.HttpEntity;

/**
 * 同步数据
 */
public class SyncStateResponse extends WbHttpResponse implements Serializable {
    public SyncStateResponse(Class<? extends HttpEntity> httpEntityClass, Context context) {
        super(httpEntityClass, context);
    }
}
