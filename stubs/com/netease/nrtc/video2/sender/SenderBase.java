// Stand-in for the NetEase NRTC SDK's video sender base (com.netease.nrtc.video2.sender.SenderBase):
// the methods VideoSender implements, and, under the names RtcEngineImpl calls them by, the same
// methods again as one-line bridges.
package com.netease.nrtc.video2.sender;

import android.view.SurfaceView;

import com.netease.nrtc.engine.EngineUtil;
import com.netease.nrtc.util.ScreenResolution;
import com.netease.nrtc.util.bitrate.NetworkStateDispatcher;

public abstract class SenderBase {
    public abstract boolean startSend(boolean front, int width, int height, int fps);

    public abstract boolean switchCamera();

    public abstract boolean requestSnapshotIfRendering();

    public abstract boolean canSwitchCamera();

    public abstract int getCameraId();

    public abstract void onProtocolVersionSet(int version);

    public abstract void onChannelIdSet(long uid);

    public abstract int requestKeyFrame();

    public abstract void setBitrate(int bitrate);

    public abstract void setSurfaceView(SurfaceView view);

    public abstract void setRenderView(SurfaceView view);

    public abstract void setRenderingEnabled(boolean enabled);

    public abstract void setSendingEnabled(boolean enabled);

    public abstract boolean isSendingEnabled();

    public abstract void setRecTransport(long handle);

    public abstract void setCodecType(int codec);

    public abstract void setProfileSelector(NetworkStateDispatcher selector);

    public abstract void setRemoteFitSize(ScreenResolution size);

    public abstract void setAutoCrop(boolean enable);

    public abstract void onDeviceOrientationChanged(int degrees);

    public abstract void stopSend();

    public abstract void dispose();

    public final void setRotation(int degrees) {
        onDeviceOrientationChanged(degrees);
    }

    public final void setLocalUid(long uid) {
        onChannelIdSet(uid);
    }

    public final void setCrop(ScreenResolution size) {
        setRemoteFitSize(size);
    }

    public final void setPreview(SurfaceView view) {
        setSurfaceView(view);
    }

    public final void setNetworkState(NetworkStateDispatcher selector) {
        setProfileSelector(selector);
    }

    public final int getCameraIndex() {
        return getCameraId();
    }

    public final boolean startCapture(boolean front, int width, int height, int fps) {
        return startSend(front, width, height, fps);
    }

    public final void stopCapture() {
        stopSend();
    }

    public final boolean isSending() {
        return isSendingEnabled();
    }

    public final int forceIntraFrame() {
        return requestKeyFrame();
    }

    public final boolean isFrontCamera() {
        return EngineUtil.isFrontCamera(getCameraId());
    }

    public final boolean takeSnapshot() {
        return requestSnapshotIfRendering();
    }
}
