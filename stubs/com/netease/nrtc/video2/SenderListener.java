// Stand-in for the NetEase NRTC SDK's video sender listener (com.netease.nrtc.video2.SenderListener).
// RtcEngineImpl implements the events under one set of names, VideoSender calls them under another
// (onFirstFrameSent, onEvent, onFps): the defaults join the two.
package com.netease.nrtc.video2;

import com.netease.nrtc.engine.MediaEngine;

public interface SenderListener extends MediaEngine {
    void onFirstVideoFrame(long uid);

    void onSnapshot(long uid, boolean success, String path);

    void onVideoDeviceEvent(long uid, int event, String message);

    void onVideoSizeChange(long uid, int fps);

    default void onFirstFrameSent(long uid) {
        onFirstVideoFrame(uid);
    }

    default void onEvent(long uid, int event, String message) {
        onVideoDeviceEvent(uid, event, message);
    }

    default void onFps(long uid, int fps) {
        onVideoSizeChange(uid, fps);
    }
}
