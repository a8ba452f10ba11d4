// Stand-in for the NetEase NRTC SDK's frame pool order (com.netease.nrtc.util.pool.FrameSizeComparator):
// smaller frame buffers first.
package com.netease.nrtc.util.pool;

import com.netease.nrtc.sdk.common.VideoFrame;

import java.util.Comparator;

final class FrameSizeComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        int la = ((VideoFrame) a).data == null ? 0 : ((VideoFrame) a).data.length;
        int lb = ((VideoFrame) b).data == null ? 0 : ((VideoFrame) b).data.length;
        return la < lb ? -1 : (la == lb ? 0 : 1);
    }
}
