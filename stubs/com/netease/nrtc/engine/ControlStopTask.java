// Stand-in for the NetEase NRTC SDK's control stop task (com.netease.nrtc.engine.ControlStopTask):
// stops the resend timer and forgets pending messages and peer states.
package com.netease.nrtc.engine;

final class ControlStopTask implements Runnable {
    private ControlChannel owner;

    ControlStopTask(ControlChannel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.timer != null) {
            owner.timer.cancel();
            owner.timer = null;
        }
        owner.pendingMessages.clear();
        owner.syncStates.clear();
    }
}
