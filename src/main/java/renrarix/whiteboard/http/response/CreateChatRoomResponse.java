/*
 * Response to the chat room creation request; it adds nothing to WbHttpResponse beyond its type,
 * and it shares the same localized error messages.
 */
package renrarix.whiteboard.http.response;

import android.content.Context;

import util.http.HttpEntity;

/**
 * 创建聊天房间。会话发起阶段调用；生成一个会话需要使用的房间，保存在聊天服务器。
 */
public class CreateChatRoomResponse extends WbHttpResponse {
    public CreateChatRoomResponse(Class<? extends HttpEntity> httpEntityClass, Context context) {
        super(httpEntityClass, context);
    }
}
