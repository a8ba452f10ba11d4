// Stand-in for the NetEase NRTC SDK's role switch task (com.netease.nrtc.engine.EngineWrapper): an
// audience stops sending, a speaker starts sending and reports what failed.
package com.netease.nrtc.engine;

final class EngineWrapper implements Runnable {
    RtcEngineImpl engine;

    EngineWrapper(RtcEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        if (engine.config.user_role == 1) {
            engine.stopVideoSend();
            engine.stopVoiceSend();
        } else {
            if (engine.config.rtc_type == 2 && !engine.startVideoSend()) {
                engine.handler.post(new VideoSendErrorRunnable(this));
            }
            if (!engine.startVoiceSend()) {
                engine.handler.post(new VoiceSendErrorRunnable(this));
            }
        }
    }
}
