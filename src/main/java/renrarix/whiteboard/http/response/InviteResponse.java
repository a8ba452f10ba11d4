/*
 * Response to an invitation that holds the requesting and responding user entities, and is
 * declared Serializable next to the WbHttpResponse error messages.
 */
package renrarix.whiteboard.http.response;

import android.content.Context;

import renrarix.whiteboard.entity.WbUserEntity;

import java.io.Serializable;

import util.http.HttpEntity;

/**
 * 发起邀请
 */
public class InviteResponse extends WbHttpResponse implements Serializable {
    /**
     * Both user entities are null after construction and change only through their setters.
     */
    private WbUserEntity requester;
    private WbUserEntity responser;

    public WbUserEntity getRequester() {
        return requester;
    }

    public void setRequester(WbUserEntity requester) {
        this.requester = requester;
    }

    public WbUserEntity getResponser() {
        return responser;
    }

    public void setResponser(WbUserEntity responser) {
        this.responser = responser;
    }

    public InviteResponse(Class<? extends HttpEntity> httpEntityClass, Context context) {
        super(httpEntityClass, context);
    }
}
