// Stand-in for the NetEase NRTC SDK's stop task (com.netease.nrtc.video2.capture.StopCaptureTask):
// ends the capture session on the camera thread and releases the waiting latch.
package com.netease.nrtc.video2.capture;

import java.util.concurrent.CountDownLatch;

public class StopCaptureTask implements Runnable {
    private final Capturer capturer;
    private final CountDownLatch latch;

    public StopCaptureTask(Capturer capturer, CountDownLatch latch) {
        this.capturer = capturer;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            synchronized (capturer.stateLock) {
                capturer.session = null;
            }
        } finally {
            latch.countDown();
        }
    }
}
