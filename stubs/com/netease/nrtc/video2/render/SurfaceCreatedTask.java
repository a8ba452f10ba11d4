// Stand-in for the NetEase NRTC SDK's render surface task (com.netease.nrtc.video2.render.SurfaceCreatedTask):
// tells the render callback the surface is ready.
package com.netease.nrtc.video2.render;

final class SurfaceCreatedTask implements Runnable {
    private final SurfaceRenderer renderer;

    SurfaceCreatedTask(SurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        if (renderer.callback != null) {
            renderer.callback.onReady();
        }
    }
}
