/*
 * Response to the call state query, with a slot for a WhiteBoardRequestEntity next to the
 * localized error messages from WbHttpResponse.
 */
package renrarix.whiteboard.http.response;

import android.content.Context;

import renrarix.whiteboard.entity.WhiteBoardRequestEntity;

import util.http.HttpEntity;

/**
 * 获取呼叫状态
 */
public class GetCallStateResponse extends WbHttpResponse {
    /**
     * Null after construction; it is filled only through setWhiteBoardRequestEntity, so readers
     * must check for null before use.
     */
    private WhiteBoardRequestEntity whiteBoardRequestEntity;

    public WhiteBoardRequestEntity getWhiteBoardRequestEntity() {
        return whiteBoardRequestEntity;
    }

    public void setWhiteBoardRequestEntity(WhiteBoardRequestEntity whiteBoardRequestEntity) {
        this.whiteBoardRequestEntity = whiteBoardRequestEntity;
    }

    public GetCallStateResponse(Class<? extends HttpEntity> httpEntityClass, Context context) {
        super(httpEntityClass, context);

    }

}
