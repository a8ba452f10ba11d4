// Stand-in for the NetEase NRTC SDK's camera thread holder (com.netease.nrtc.video2.capture.CameraHandlerHolder).
package com.netease.nrtc.video2.capture;

import android.os.Handler;

public class CameraHandlerHolder {
    public Handler handler;
    public boolean released;

    public CameraHandlerHolder(Handler handler) {
        this.handler = handler;
    }

    /** ends the camera thread */
    public void release() {
        released = true;
        handler.getLooper().quitSafely();
    }
}
