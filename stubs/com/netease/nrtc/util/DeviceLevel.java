// Stand-in for the NetEase NRTC SDK's device rating (com.netease.nrtc.util.DeviceLevel): 1 (weak)
// to 6 (strong), from the processor count and the memory size.
package com.netease.nrtc.util;

import com.netease.nrtc.engine.EngineUtil;

public class DeviceLevel {
    private static int level;

    public static synchronized int getLevel() {
        if (level == 0) {
            int cores = Runtime.getRuntime().availableProcessors();
            long memMb = EngineUtil.getTotalMemory() / 1048576L;
            if (cores <= 1) {
                level = 1;
            } else if (cores < 4) {
                level = memMb >= 1024L ? 3 : 2;
            } else if (cores < 8) {
                level = memMb >= 2048L ? 5 : 4;
            } else {
                level = memMb >= 3072L ? 6 : 5;
            }
        }
        return level;
    }
}
