// Stand-in for the NetEase NRTC SDK's camera switch adapter (com.netease.nrtc.video2.sender.CameraSwitchAdapter):
// keeps the camera switched to and traces a failed switch.
package com.netease.nrtc.video2.sender;

import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.video2.capture.CameraSwitchCallback;

final class CameraSwitchAdapter implements CameraSwitchCallback {
    private final VideoSender sender;

    CameraSwitchAdapter(VideoSender sender) {
        this.sender = sender;
    }

    @Override
    public void onCameraSwitchDone(int cameraId) {
        sender.cameraId = cameraId;
    }

    @Override
    public void onCameraSwitchError(String error) {
        OrcTrace.error("Video2Sender", "switchCamera : " + error);
    }
}
