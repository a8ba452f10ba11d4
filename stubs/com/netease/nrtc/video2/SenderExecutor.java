// Stand-in for the NetEase NRTC SDK's preview executor (com.netease.nrtc.video2.SenderExecutor):
// one thread that draws the local preview frames.
package com.netease.nrtc.video2;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SenderExecutor {
    private static SenderExecutor instance;
    public final Executor executor = Executors.newSingleThreadExecutor();

    public static synchronized SenderExecutor instance() {
        if (instance == null) {
            instance = new SenderExecutor();
        }
        return instance;
    }
}
