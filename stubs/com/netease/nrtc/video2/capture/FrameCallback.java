// Stand-in for the NetEase NRTC SDK's captured frame sink (com.netease.nrtc.video2.capture.FrameCallback).
package com.netease.nrtc.video2.capture;

public interface FrameCallback {
    boolean onFrame(byte[] data, int length, int width, int height, int rotation, boolean mirror, long timestamp);
}
