// Stand-in for the NetEase NRTC SDK's control start task (com.netease.nrtc.engine.ControlStartTask):
// gives the control channel the timer its resends run on.
package com.netease.nrtc.engine;

import java.util.Timer;

final class ControlStartTask implements Runnable {
    private ControlChannel owner;

    ControlStartTask(ControlChannel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.timer = new Timer("rtc_control_timer", true);
    }
}
