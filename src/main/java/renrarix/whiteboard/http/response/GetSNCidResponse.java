/*
 * Response to the serial-to-Cid lookup, with a slot for a WhiteBoardRequestEntity next to the
 * localized error messages set in WbHttpResponse.
 */
package renrarix.whiteboard.http.response;

import android.content.Context;

import renrarix.whiteboard.entity.WhiteBoardRequestEntity;

import util.http.HttpEntity;

/**
 * 根据SN获取Cid
 */
public class GetSNCidResponse extends WbHttpResponse {
    /**
     * Null after construction and filled only through setWhiteBoardRequestEntity; code reading it
     * should expect null until set.
     */
    private WhiteBoardRequestEntity whiteBoardRequestEntity;

    public WhiteBoardRequestEntity getWhiteBoardRequestEntity() {
        return whiteBoardRequestEntity;
    }

    public void setWhiteBoardRequestEntity(WhiteBoardRequestEntity whiteBoardRequestEntity) {
        this.whiteBoardRequestEntity = whiteBoardRequestEntity;
    }

    public GetSNCidResponse(Class<? extends HttpEntity> httpEntityClass, Context context) {
        super(httpEntityClass, context);

    }

}
