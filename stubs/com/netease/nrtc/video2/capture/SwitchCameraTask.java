// Stand-in for the NetEase NRTC SDK's camera switch (com.netease.nrtc.video2.capture.SwitchCameraTask):
// on the camera thread the capturer moves to the next camera.
package com.netease.nrtc.video2.capture;

import android.hardware.Camera;

import com.netease.nrtc.engine.EngineUtil;

public class SwitchCameraTask implements Runnable {
    private final Capturer capturer;
    private final CameraSwitchCallback callback;

    public SwitchCameraTask(Capturer capturer, CameraSwitchCallback callback) {
        this.capturer = capturer;
        this.callback = callback;
    }

    @Override
    public void run() {
        int next = (capturer.cameraIndex + 1) % Math.max(1, Camera.getNumberOfCameras());
        String name = EngineUtil.describeCamera(next);
        synchronized (capturer.switchLock) {
            capturer.switchPending = false;
            if (name == null) {
                if (callback != null) {
                    callback.onCameraSwitchError("No camera at index " + next);
                }
                return;
            }
            capturer.cameraName = name;
            capturer.cameraIndex = next;
        }
        if (callback != null) {
            callback.onCameraSwitchDone(next);
        }
    }
}
