// Stand-in for the NetEase NRTC native trace (com.netease.nrtc.trace.OrcTrace): writes to
// android.util.Log, and to the trace file when one is set.
package com.netease.nrtc.trace;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class OrcTrace {
    private static int filter = TraceLevel.kTraceInfo.level;
    private static Writer file;

    public enum TraceLevel {
        kTraceError(4),
        kTraceInfo(16);

        public final int level;

        TraceLevel(int level) {
            this.level = level;
        }
    }

    public static synchronized void init() {
        filter = TraceLevel.kTraceInfo.level;
    }

    public static synchronized void setTraceFilter(int level) {
        filter = level;
    }

    public static synchronized void setTraceFile(String path, boolean append) {
        release();
        try {
            file = new FileWriter(path, append);
        } catch (IOException e) {
            file = null;
        }
    }

    public static void info(String tag, String msg) {
        if (filter >= TraceLevel.kTraceInfo.level) {
            Log.i(tag, msg);
            write("I", tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (file != null) {
            try {
                file.write(level + "/" + tag + ": " + msg + "\n");
                file.flush();
            } catch (IOException e) {
                file = null;
            }
        }
    }

    public static synchronized void release() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            file = null;
        }
    }
}
