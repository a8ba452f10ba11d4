// Stand-in for the NetEase NRTC SDK's video worker (com.netease.nrtc.video2.VideoWorker); RtcEngineImpl
// shuts its executor down and drops it on dispose.
package com.netease.nrtc.video2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoWorker {
    public static VideoWorker instance;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized VideoWorker getInstance() {
        if (instance == null) {
            instance = new VideoWorker();
        }
        return instance;
    }
}
