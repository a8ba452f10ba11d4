/*
 * Runnable that tells the engine's event handler a user switched call mode, and does nothing
 * without a handler.
 */
package com.netease.nrtc.engine;

final class RtcModeChangeTask implements Runnable {
    private RtcEngineImpl engine;
    private int switchType;
    private long accountId;

    RtcModeChangeTask(RtcEngineImpl engine, int switchType, long accountId) {
        this.engine = engine;
        this.switchType = switchType;
        this.accountId = accountId;
    }

    @Override
    public final void run() {
        if (engine.eventHandler != null) {
            // A switchType of 2 means video; any other value, including unknown ones, is reported
            // as audio.
            if(switchType == 2) {
                engine.eventHandler.onUserSwitchToVideo(accountId);
            }
            else {
                engine.eventHandler.onUserSwitchToAudio(accountId);
            }
        }
    }
}
