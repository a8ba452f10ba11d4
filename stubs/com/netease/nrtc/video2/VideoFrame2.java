// Stand-in for the NetEase NRTC SDK's video frame (com.netease.nrtc.video2.VideoFrame2).
package com.netease.nrtc.video2;

public class VideoFrame2 {
    public byte[] data;
    public int dataLen;
    public long timestamp;
    public int width;
    public int height;
    /** 0 = I420, 7 = RGB565, 999 = encoded */
    public int format;
    public byte encoding;
    public byte flags;
    public byte frameType;
    public byte profile;
    public byte keyFrame;
    public byte layer;
    public byte counter;
    public int rotate;
    public int sequence;
    public int seiFlag;
    public boolean withSei;
}
