// Stand-in for the NetEase NRTC native recorder (com.netease.nrtc.rec.RecEngineNative, libnrtc_engine):
// no encoder here; it makes the record folder, hands out a handle and counts its references.
package com.netease.nrtc.rec;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class RecEngineNative {
    private static final AtomicLong handles = new AtomicLong(0L);
    public long nativeRecEngine;
    private int refs;

    public synchronized boolean acquireRefWithCreate(String path) {
        if (refs == 0) {
            File dir = new File(path);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            nativeRecEngine = handles.incrementAndGet();
        }
        refs++;
        return true;
    }

    public synchronized boolean acquireRef() {
        if (refs == 0) {
            return false;
        }
        refs++;
        return true;
    }

    public synchronized void releaseRef() {
        if (refs > 0 && --refs == 0) {
            nativeRecEngine = 0L;
        }
    }
}
