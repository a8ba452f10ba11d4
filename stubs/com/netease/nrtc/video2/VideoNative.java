// Stand-in for the NetEase NRTC native video codec (com.netease.nrtc.video2.VideoNative, libnrtc_engine):
// no encoder here; a frame passes through unchanged (one key frame after each request), and the
// settings it is given are kept.
package com.netease.nrtc.video2;

public class VideoNative {
    private int refs;
    private boolean created;
    private boolean keyFrameRequested = true;
    int codec;
    int width;
    int height;
    int fps;
    int bitrate;
    int maxBitrate;
    long recTransport;

    public synchronized boolean acquireRef(boolean create) {
        if (!created && !create) {
            return false;
        }
        created = true;
        refs++;
        return true;
    }

    public synchronized void releaseRef() {
        if (refs > 0 && --refs == 0) {
            created = false;
        }
    }

    public synchronized void registerSendCodec(int codec, int width, int height, int fps, int bitrate, int maxBitrate, int level, String sei) {
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
        this.maxBitrate = maxBitrate;
        keyFrameRequested = true;
    }

    public synchronized int localFrameProcess(byte[] data, int offset, int length, long timestamp, int inWidth, int inHeight,
                                              int rotation, boolean mirror, int outWidth, int outHeight,
                                              byte[] encoded, byte[] source, int[] info) {
        int size = Math.min(length, Math.min(encoded.length, source.length));
        System.arraycopy(data, offset, encoded, 0, size);
        System.arraycopy(data, offset, source, 0, size);
        info[0] = size;
        info[1] = size;
        info[2] = keyFrameRequested ? 1 : 0;
        info[3] = 0;
        keyFrameRequested = false;
        return size;
    }

    public synchronized int rotateAndCropFrame(byte[] src, int length, int width, int height, int rotate,
                                               int outWidth, int outHeight, byte[] dst, byte flags) {
        int size = Math.min(length, dst.length);
        System.arraycopy(src, 0, dst, 0, size);
        return size;
    }

    public synchronized int requestKeyFrame() {
        keyFrameRequested = true;
        return 0;
    }

    public synchronized void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public synchronized void setMaxBitrate(int maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    public synchronized void setRecTransport(long handle) {
        recTransport = handle;
    }
}
