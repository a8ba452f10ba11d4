// Stand-in for the NetEase NRTC SDK's reconnect task (com.netease.nrtc.engine.ReconnectTask):
// refreshes the network of the call after a connection change.
package com.netease.nrtc.engine;

final class ReconnectTask implements Runnable {
    private RtcEngineImpl engine;

    ReconnectTask(RtcEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        engine.refreshNetwork();
    }
}
