/*
 * Delivers a snapshot result to the engine's event handler when run: the uid, a success flag and
 * the path string. Nothing is delivered if no handler is set.
 */
package com.netease.nrtc.engine;

 final class SnapshotNotifier implements Runnable {

    private String path;
    private boolean success;
    private long uid;
    private RtcEngineImpl owner;

    SnapshotNotifier(RtcEngineImpl engine, long userId, boolean flag, String s) {
        owner = engine;
        uid = userId;
        success = flag;
        path = s;
    }

    @Override
    public final void run() {
        if (owner.eventHandler != null)
            owner.eventHandler.onTakeSnapshotResult(uid, success, path);
    }
}
