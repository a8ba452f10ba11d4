// Stand-in for the NetEase NRTC SDK's frame adapter (com.netease.nrtc.video2.sender.FrameCallbackAdapter):
// hands captured frames to VideoSender.processFrame.
package com.netease.nrtc.video2.sender;

import com.netease.nrtc.video2.capture.FrameCallback;

final class FrameCallbackAdapter implements FrameCallback {
    private final VideoSender sender;

    FrameCallbackAdapter(VideoSender sender) {
        this.sender = sender;
    }

    @Override
    public boolean onFrame(byte[] data, int length, int width, int height, int rotation, boolean mirror, long timestamp) {
        return sender.processFrame(data, length, width, height, rotation, mirror, timestamp);
    }
}
