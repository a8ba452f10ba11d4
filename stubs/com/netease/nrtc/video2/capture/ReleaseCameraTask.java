// Stand-in for the NetEase NRTC SDK's camera thread release (com.netease.nrtc.video2.capture.ReleaseCameraTask).
package com.netease.nrtc.video2.capture;

import java.util.concurrent.CountDownLatch;

public class ReleaseCameraTask implements Runnable {
    private final CameraHandlerHolder holder;
    private final CountDownLatch latch;

    public ReleaseCameraTask(CameraHandlerHolder holder, CountDownLatch latch) {
        this.holder = holder;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            holder.release();
        } finally {
            latch.countDown();
        }
    }
}
