/*
 * Runnable that passes a user's audio mute flag unchanged to the engine's event handler, and does
 * nothing when no handler is registered.
 */
package com.netease.nrtc.engine;

final class MuteChangeTask implements Runnable {
    private RtcEngineImpl engine;
    private long accountId;
    private boolean mute;

    MuteChangeTask(RtcEngineImpl engine, long accountId, boolean mute) {
        this.engine = engine;
        this.accountId = accountId;
        this.mute = mute;
    }

    @Override
    public final void run() {
        if (engine.eventHandler != null) {
            engine.eventHandler.onUserMuteAudio(accountId, mute);
        }

    }
}
