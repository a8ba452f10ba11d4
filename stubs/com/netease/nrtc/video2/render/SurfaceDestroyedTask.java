// Stand-in for the NetEase NRTC SDK's render surface task (com.netease.nrtc.video2.render.SurfaceDestroyedTask):
// tells the render callback the surface is gone (an empty rectangle).
package com.netease.nrtc.video2.render;

import android.graphics.Rect;

final class SurfaceDestroyedTask implements Runnable {
    private final SurfaceRenderer renderer;

    SurfaceDestroyedTask(SurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        if (renderer.callback != null) {
            renderer.callback.onRectChanged(new Rect());
        }
    }
}
