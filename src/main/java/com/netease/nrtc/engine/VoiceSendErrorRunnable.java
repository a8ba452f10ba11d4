/*
 * When run, reports a failed voice send start as device event 3002 for the configured user id,
 * reaching the engine through the wrapper; with no event handler set it does nothing.
 */
package com.netease.nrtc.engine;

final class VoiceSendErrorRunnable implements Runnable
{
    private EngineWrapper wrapper;

    VoiceSendErrorRunnable(EngineWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    @Override
    public final void run()
    {
        if (wrapper.engine.eventHandler != null)
            wrapper.engine.eventHandler.onDeviceEvent(wrapper.engine.config.user_id, 3002, "start voice send error");
    }
}
