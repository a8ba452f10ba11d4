/*
 * When run, reports a failed video send start as device event 1002 for the configured user id,
 * reaching the engine through the wrapper; with no event handler set it does nothing.
 */
package com.netease.nrtc.engine;

final class VideoSendErrorRunnable implements Runnable
{
    private EngineWrapper wrapper;

    VideoSendErrorRunnable(EngineWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    @Override
    public final void run()
    {
        if (wrapper.engine.eventHandler != null)
            wrapper.engine.eventHandler.onDeviceEvent(wrapper.engine.config.user_id, 1002, "start video send error");
    }
}
