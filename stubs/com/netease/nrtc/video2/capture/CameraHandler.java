// Stand-in for the NetEase NRTC SDK's camera thread setup (com.netease.nrtc.video2.capture.CameraHandler):
// run on the camera thread, it hands back the holder of that thread.
package com.netease.nrtc.video2.capture;

import android.os.Handler;

import java.util.concurrent.Callable;

public class CameraHandler implements Callable<CameraHandlerHolder> {
    private final Handler handler;

    public CameraHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public CameraHandlerHolder call() {
        return new CameraHandlerHolder(handler);
    }
}
