// Stand-in for the NetEase NRTC SDK's camera switch events (com.netease.nrtc.video2.capture.CameraSwitchCallback).
package com.netease.nrtc.video2.capture;

public interface CameraSwitchCallback {
    void onCameraSwitchDone(int cameraId);

    void onCameraSwitchError(String error);
}
