/*
 * Builds the request that creates the chat room a session will use, sent when a session starts, as
 * a JSON POST with action createChatRoom under session/.
 */
package renrarix.whiteboard.http.request;

import android.content.Context;

import util.base.JsonParser;

/**
 * 创建聊天房间。会话发起阶段调用；生成一个会话需要使用的房间，保存在聊天服务器。
 */
public class CreateChatRoomRequest extends WbHttpRequest {
    public CreateChatRoomRequest(Context context, JsonParser jsonParser) {
        super(context, jsonParser);
        action = "createChatRoom";
        hostAddressType = "session/";
    }
}
