/*
 * Runs every two seconds on the renderer's handler: it reports frame rate from the renderer's
 * frame counter, resets that counter, and reports a freeze after repeated empty windows.
 */
package com.netease.nrtc.video2.render;

final class FreezeWatchdog implements Runnable {
    private SurfaceRenderer renderer;
    private int freezeCount;

    FreezeWatchdog(SurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        SurfaceRenderer.RenderStats stats = this.renderer.stats;
        int frameCount  =stats.frames;
        stats.frames = 0;
        // Rounds half the two-second count, so 59 frames gives (59000+1000)/2000 = 30.
        int fps = (frameCount * 1000 + 1000) / 2000;
        if (this.renderer.callback != null) {
            this.renderer.callback.onFps(fps);
        }
        if (frameCount == 0)  {
            ++this.freezeCount;
            // Four consecutive empty windows (8000 > 6000) fire onError and stop rescheduling.
            // Without a callback the watchdog keeps running.
            if (this.freezeCount * 2000 > 6000 && this.renderer.callback != null) {
                this.renderer.callback.onError("Render freezed.");
                return;
            }
        } else {
            this.freezeCount = 0;
        }

        this.renderer.handler.postDelayed(this, 2000L);
    }
}
