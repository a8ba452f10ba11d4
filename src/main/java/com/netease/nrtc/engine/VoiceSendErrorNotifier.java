/*
 * When run, reports a failed voice send start as device event 3002 for the engine's configured
 * user id, and does nothing if no event handler is set.
 */
package com.netease.nrtc.engine;

final class VoiceSendErrorNotifier implements Runnable {

    private RtcEngineImpl engine;

    VoiceSendErrorNotifier(RtcEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        if (engine.eventHandler != null) {
            engine.eventHandler.onDeviceEvent(engine.config.user_id, 3002, "start voice send error");
        }
    }
}
