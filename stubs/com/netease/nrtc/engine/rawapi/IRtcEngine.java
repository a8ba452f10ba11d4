// Stand-in for the NetEase NRTC SDK's engine API (com.netease.nrtc.engine.rawapi.IRtcEngine):
// the abstract API that the in-tree RtcEngineImpl implements, with the SDK's build information.
package com.netease.nrtc.engine.rawapi;

import android.view.SurfaceView;

public abstract class IRtcEngine {

    public static String versionName() {
        return "stand-in";
    }

    public static int versionCode() {
        return 1011;
    }

    public static String buildRevision() {
        return "stand-in";
    }

    public static String buildBranch() {
        return "stand-in";
    }

    public static String buildDate() {
        return "stand-in";
    }

    public static String buildHost() {
        return "localhost";
    }

    public static String buildType() {
        return "debug";
    }

    public static String serverEnv() {
        return "test";
    }

    public abstract void dispose();

    public abstract boolean frontCameraIsUsing();

    public abstract int getRole();

    public abstract int getRtcMode();

    public abstract RtcStatistic getStatistic();

    public abstract SurfaceView getSurfaceRender(long uid);

    public abstract boolean hasMultipleCameras();

    public abstract boolean isLocalRecording();

    public abstract boolean joinChannel(RtcConfig config);

    public abstract void leaveChannel();

    public abstract boolean localAudioStreamMuted();

    public abstract boolean localVideoStreamMuted();

    public abstract void muteLocalAudioStream(boolean muted);

    public abstract boolean muteLocalVideoStream(boolean muted);

    public abstract void muteRemoteAudioStream(long uid, boolean muted);

    public abstract boolean muteRemoteVideoStream(long uid, boolean muted);

    public abstract boolean remoteAudioStreamMuted(long uid);

    public abstract boolean remoteVideoStreamMuted(long uid);

    public abstract void setCapturePreview(SurfaceView view);

    public abstract void setExperimentalConfig(RtcExperimentalConfig config);

    public abstract void setLocalExtraConfigPath(String path);

    public abstract boolean setRole(int role);

    public abstract void setSpeaker(boolean enabled);

    public abstract boolean speakerEnabled();

    public abstract boolean startLocalRecording();

    public abstract void stopLocalRecording();

    public abstract void switchCamera();

    public abstract void switchRender(long leftUid, long rightUid);

    public abstract boolean switchToAudioMode();

    public abstract boolean switchToVideoMode();

    public abstract boolean takeSnapshot(long uid);
}
