// Stand-in for the NetEase NRTC SDK's latch wait (com.netease.nrtc.util.LatchAwaitable).
package com.netease.nrtc.util;

import java.util.concurrent.CountDownLatch;

public class LatchAwaitable implements Awaitable {
    private final CountDownLatch latch;

    public LatchAwaitable(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void await() throws InterruptedException {
        latch.await();
    }
}
