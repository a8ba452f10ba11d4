// Stand-in for the NetEase NRTC SDK's aspect/size pair (com.netease.nrtc.util.ScreenResolution).
package com.netease.nrtc.util;

public class ScreenResolution {
    public int width;
    public int height;

    public ScreenResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
