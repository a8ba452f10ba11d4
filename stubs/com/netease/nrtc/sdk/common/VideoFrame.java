// Stand-in for the NetEase NRTC SDK's pooled frame (com.netease.nrtc.sdk.common.VideoFrame).
package com.netease.nrtc.sdk.common;

public class VideoFrame {
    public byte[] data;

    public VideoFrame() {
    }
}
