// Stand-in for the NetEase NRTC SDK's event handler interface (com.netease.nrtc.engine.rawapi.IRtcEventHandler):
// the callbacks RtcEngineImpl hands to the app.
package com.netease.nrtc.engine.rawapi;

public interface IRtcEventHandler {
    void onJoinedChannel(int code, String audioFile, String videoFile);

    void onLeaveChannel();

    void onUserJoined(long uid);

    void onUserLeave(long uid, int reason);

    void onCallEstablished();

    void onDisconnectServer();

    void onNetworkQuality(long uid, int quality);

    void onProtocolIncompatible(int version);

    void onDeviceEvent(long uid, int code, String desc);

    void onFirstVideoFrameAvailable(long uid);

    void onVideoFpsReported(long uid, int fps);

    void onUserMuteAudio(long uid, boolean muted);

    void onUserMuteVideo(long uid, boolean muted);

    void onUserSwitchToVideo(long uid);

    void onUserSwitchToAudio(long uid);

    void onUserRecordStatusChange(long uid, boolean recording);

    void onRecordEnd(String[] files, int status);

    void onTakeSnapshotResult(long uid, boolean success, String path);

    void onConnectionTypeChanged(int newType, int oldType);
}
