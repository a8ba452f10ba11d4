// Stand-in for the NetEase NRTC SDK's render surface task (com.netease.nrtc.video2.render.SurfaceChangedTask):
// tells the render callback the new drawing rectangle.
package com.netease.nrtc.video2.render;

import android.graphics.Rect;

final class SurfaceChangedTask implements Runnable {
    private final SurfaceRenderer renderer;

    SurfaceChangedTask(SurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        if (renderer.callback != null) {
            renderer.callback.onDstRectChanged(new Rect(renderer.dstRect));
        }
    }
}
