/*
 * Tells the engine's event handler, if one is set when this runs, that the first video frame for a
 * uid is available.
 */
package com.netease.nrtc.engine;

 final class FirstFrameNotifier implements Runnable {

    private long uid;
    private RtcEngineImpl owner;

    FirstFrameNotifier(RtcEngineImpl engine, long rtcuid) {
        owner = engine;
        uid = rtcuid;
    }

    @Override
    public final void run() {
        if (owner.eventHandler != null)
            owner.eventHandler.onFirstVideoFrameAvailable(uid);
    }
}
