/*
 * Receives renderer notifications: readiness, errors, measured frame rate and two kinds of
 * rectangle change.
 */
package com.netease.nrtc.video2.render;

import android.graphics.Rect;

public interface RenderCallback {
    void onReady();

    void onError(String msg);

    void onFps(int fps);

    void onRectChanged(Rect rect);

    void onDstRectChanged(Rect rect);

}
