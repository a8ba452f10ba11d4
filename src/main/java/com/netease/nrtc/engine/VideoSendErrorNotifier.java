/*
 * When run, reports a failed video send start as device event 1002 for the engine's configured
 * user id, and does nothing if no event handler is set.
 */
package com.netease.nrtc.engine;

final class VideoSendErrorNotifier implements Runnable {

    private RtcEngineImpl engine;

    VideoSendErrorNotifier(RtcEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        if (engine.eventHandler != null) {
            engine.eventHandler.onDeviceEvent(engine.config.user_id, 1002, "start video send error");
        }
    }
}
