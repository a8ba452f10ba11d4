// Stand-in for the NetEase NRTC SDK's channel callbacks (com.netease.nrtc.engine.ChannelCallbacks):
// what the media engines ask of the call.
package com.netease.nrtc.engine;

public interface ChannelCallbacks {
    void requestRemoteKeyFrame(long uid);
}
