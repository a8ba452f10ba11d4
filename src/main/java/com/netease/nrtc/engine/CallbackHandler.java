/*
 * Forwards each rotation change reported by SensorController to the owning engine through the
 * static RtcEngineImpl.setRotationInternal.
 */
package com.netease.nrtc.engine;

import android.content.Context;
import android.os.Handler;

import com.netease.nrtc.util.SensorController;

final class CallbackHandler extends SensorController {

    private RtcEngineImpl owner;

    CallbackHandler(RtcEngineImpl engine, Context context, Handler handler) {
        super(context, handler);
        owner = engine;
    }

    @Override
    public final void onRotationChanged(int rotation) {
        RtcEngineImpl.setRotationInternal(owner, rotation);
    }
}
