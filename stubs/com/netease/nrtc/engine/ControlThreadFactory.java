// Stand-in for the NetEase NRTC SDK's control thread factory (com.netease.nrtc.engine.ControlThreadFactory).
package com.netease.nrtc.engine;

import java.util.concurrent.ThreadFactory;

final class ControlThreadFactory implements ThreadFactory {
    private ControlChannel owner;

    ControlThreadFactory(ControlChannel owner) {
        this.owner = owner;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "rtc_control");
        thread.setDaemon(true);
        return thread;
    }
}
