// Stand-in for the NetEase NRTC SDK's camera size order (com.netease.nrtc.video2.camera.CameraSizeComparator):
// the size closest to the wanted one comes first.
package com.netease.nrtc.video2.camera;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator<Camera.Size> {
    private final int width;
    private final int height;

    public CameraSizeComparator(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - width) + Math.abs(size.height - height);
    }

    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        return distance(a) - distance(b);
    }
}
