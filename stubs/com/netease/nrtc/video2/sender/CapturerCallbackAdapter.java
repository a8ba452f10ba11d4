// Stand-in for the NetEase NRTC SDK's capturer event adapter (com.netease.nrtc.video2.sender.CapturerCallbackAdapter):
// keeps the opened camera and reports camera errors as video device event 1.
package com.netease.nrtc.video2.sender;

import com.netease.nrtc.video2.capture.CapturerCallback;

final class CapturerCallbackAdapter implements CapturerCallback {
    private final VideoSender sender;

    CapturerCallbackAdapter(VideoSender sender) {
        this.sender = sender;
    }

    @Override
    public void onCameraOpened(int cameraId) {
        sender.cameraId = cameraId;
    }

    @Override
    public void onCameraError(String error) {
        if (sender.listener != null) {
            sender.listener.onEvent(sender.channelId, 1, error);
        }
    }
}
