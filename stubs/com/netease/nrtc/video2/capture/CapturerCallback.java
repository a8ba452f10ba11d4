// Stand-in for the NetEase NRTC SDK's capturer events (com.netease.nrtc.video2.capture.CapturerCallback).
package com.netease.nrtc.video2.capture;

public interface CapturerCallback {
    void onCameraOpened(int cameraId);

    void onCameraError(String error);
}
