// Stand-in for the NetEase NRTC SDK's capture size (com.netease.nrtc.video2.CaptureProfile).
package com.netease.nrtc.video2;

public class CaptureProfile {
    public int width;
    public int height;
    public int fps;

    public CaptureProfile(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }
}
