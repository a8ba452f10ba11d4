/*
 * Wraps a finished recording's file list and status in a Runnable; when run, it calls onRecordEnd
 * on the engine's event handler, or does nothing if no handler is set.
 */
package com.netease.nrtc.engine;

final class RecordEndNotifier implements Runnable {

    private RtcEngineImpl engine;
    private String files[];
    private int status;

    RecordEndNotifier(RtcEngineImpl engine, String files[], int status) {
        this.engine = engine;
        this.files = files;
        this.status = status;
    }

    @Override
    public final void run() {
        if (engine.eventHandler != null) {
            engine.eventHandler.onRecordEnd(files, status);
        }
    }
}
