// Stand-in for the NetEase NRTC recorder's start task (com.netease.nrtc.rec.RecStartTask): traces
// the start of a recording.
package com.netease.nrtc.rec;

import com.netease.nrtc.trace.OrcTrace;

final class RecStartTask implements Runnable {
    private RecEngine owner;

    RecStartTask(RecEngine owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        OrcTrace.info("RecEngine", "recording (" + owner.isRecording() + ")");
    }
}
