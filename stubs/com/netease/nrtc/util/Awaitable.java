// Stand-in for the NetEase NRTC SDK's wait helper (com.netease.nrtc.util.Awaitable).
package com.netease.nrtc.util;

public interface Awaitable {
    void await() throws InterruptedException;
}
