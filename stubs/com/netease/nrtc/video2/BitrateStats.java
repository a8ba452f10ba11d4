// Stand-in for the NetEase NRTC SDK's capture rate state (com.netease.nrtc.video2.BitrateStats),
// which VideoSender uses to drop frames above the target rate.
package com.netease.nrtc.video2;

public class BitrateStats {
    public long[] frameTimes = new long[90];
    public float fps;
    public int targetFps;
    public int frameDebt;
    public int dropStreak;
    public int keepStreak;
}
