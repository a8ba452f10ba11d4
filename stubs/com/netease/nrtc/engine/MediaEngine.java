// Stand-in for the NetEase NRTC SDK's media sink (com.netease.nrtc.engine.MediaEngine): takes the
// packed video frames of the sender; VideoSender calls it sendEncodedFrame, RtcEngineImpl implements sendVideo.
package com.netease.nrtc.engine;

public interface MediaEngine {
    void sendVideo(byte[] data, int size, int ssrc);

    default void sendEncodedFrame(byte[] data, int size, int ssrc) {
        sendVideo(data, size, ssrc);
    }
}
