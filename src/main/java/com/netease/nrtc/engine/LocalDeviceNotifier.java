/*
 * Reports a local device event under the engine's own config.user_id, converting the raw type with
 * RtcEngineImpl.toAudioDeviceEventCode; nothing is sent when no handler is set at run time.
 */
package com.netease.nrtc.engine;

 final class LocalDeviceNotifier implements Runnable {

    private String info;
    private int type;
    private RtcEngineImpl owner;

    LocalDeviceNotifier(RtcEngineImpl engine, int type1, String s) {
        owner = engine;
        type = type1;
        info = s;
    }

    @Override
    public final void run() {
        if (owner.eventHandler != null)
            owner.eventHandler.onDeviceEvent(owner.config.user_id, RtcEngineImpl.toAudioDeviceEventCode(owner, type), info);
    }
}
