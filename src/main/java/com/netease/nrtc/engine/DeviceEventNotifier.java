/*
 * Reports a device event for a uid to the engine's event handler, if one is set when it runs,
 * after converting the raw code with RtcEngineImpl.toVideoDeviceEventCode.
 */
package com.netease.nrtc.engine;

 final class DeviceEventNotifier implements Runnable {

    private int code;
    private String detail;
    private long uid;
    private RtcEngineImpl owner;

    DeviceEventNotifier(RtcEngineImpl engine, long rtcuid, int eventCode, String s) {
        owner = engine;
        uid = rtcuid;
        code = eventCode;
        detail = s;
    }

    @Override
    public final void run() {
        if (owner.eventHandler != null) {
            owner.eventHandler.onDeviceEvent(uid, RtcEngineImpl.toVideoDeviceEventCode(owner, code), detail);

        }
    }
}
