/*
 * Runnable that passes a user's recording status, captured when the task is built, to the engine's
 * event handler, and is skipped when the handler is null.
 */
package com.netease.nrtc.engine;

final class RecordStatusTask implements Runnable {
    private RtcEngineImpl engine;
    private long accountId;
    private boolean recording;

    RecordStatusTask(RtcEngineImpl engine, long accountId, boolean recording) {
        this.engine = engine;
        this.accountId = accountId;
        this.recording = recording;
    }

    @Override
    public final void run() {
        if (this.engine.eventHandler != null) {
            this.engine.eventHandler.onUserRecordStatusChange(this.accountId, this.recording);
        }

    }
}
