/*
 * Runnable that reports a user's video mute state to the engine's event handler, but only when a
 * handler is set and config.rtc_type is 2.
 */
package com.netease.nrtc.engine;

final class CameraStatusTask implements Runnable {
    private RtcEngineImpl engine;
    private long accountId;
    private boolean mute;

    CameraStatusTask(RtcEngineImpl engine, long accountId, boolean mute) {
        this.engine = engine;
        this.accountId = accountId;
        this.mute = mute;
    }

    @Override
    public final void run() {
        if (this.engine.eventHandler != null && this.engine.config.rtc_type == 2) {
            // The flag is inverted before it is reported.
            this.engine.eventHandler.onUserMuteVideo(this.accountId, !this.mute);
        }

    }
}
