/*
 * Holds frame dimensions plus a derived adjustedWidth.
 */
package com.netease.nrtc.video2.frame;

public final class VideoSize {
    public int width;
    public int height;
    public int adjustedWidth;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Keeps width when it is at least 1.25 times height in integer arithmetic, else uses
        // height. Both 640x480 and 480x640 give 640.
        this.adjustedWidth = height * 100 / 80 <= width ? width : height;
    }

    public VideoSize(VideoSize other) {
        this.height = other.height;
        this.adjustedWidth = other.adjustedWidth;
        this.width = other.width;
    }
}
