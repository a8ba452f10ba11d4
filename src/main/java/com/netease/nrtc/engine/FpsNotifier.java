/*
 * Reports a video frame rate value for a uid to the engine's event handler, and skips it when no
 * handler is set at run time.
 */
package com.netease.nrtc.engine;

 final class FpsNotifier implements Runnable {

    private int fps;
    private long uid;
    private RtcEngineImpl owner;

    FpsNotifier(RtcEngineImpl engine, long rtcuid, int fps1) {
        owner = engine;
        uid = rtcuid;
        fps = fps1;
    }

    @Override
    public final void run() {
        if (owner.eventHandler != null)
            owner.eventHandler.onVideoFpsReported(uid, fps);
    }
}
