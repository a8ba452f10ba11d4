/*
 * Holds the network thresholds, audio bitrate and video bitrate settings for one session and keeps
 * all three on the same network type. A change of network type or scenario is applied to these
 * settings first. Listeners are then told on the main thread, using a snapshot of the registered
 * set. The constructor sets the first network type without notifying anyone.
 */
package com.netease.nrtc.util.bitrate;

import android.os.Handler;
import android.os.Looper;

import com.netease.nrtc.engine.rawapi.RtcConfig;

import java.util.HashSet;
import java.util.Set;

public final class NetworkStateDispatcher {

    public interface Listener {
        void onNetworkChanged(boolean isConnected, boolean update);
    }

    /**
     * Guarded by listenerLock. Because it is a HashSet, registering the same listener twice keeps
     * one entry.
     */
    private Set listeners = new HashSet();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public AudioBitrateConfig audio;
    private final Object listenerLock = new Object();

    public NetworkThresholds network;

    public VideoBitrateConfig video;

    public NetworkStateDispatcher(RtcConfig.NetOptionalParam netOptionalParam, RtcConfig.AudioOptionalParam audioOptionalParam, RtcConfig.VideoOptionalParam videoOptionalParam, int networkType) {
        // A null parameter block falls back to each config's defaults. For video, four null
        // overrides leave the table values as they are.
        network = netOptionalParam == null ? new NetworkThresholds() : new NetworkThresholds(netOptionalParam.threshold, netOptionalParam.rtt_2g, netOptionalParam.rtt_3g, netOptionalParam.rtt_4g, netOptionalParam.rtt_wifi);
        audio = audioOptionalParam == null ? new AudioBitrateConfig() : new AudioBitrateConfig(audioOptionalParam.weight, audioOptionalParam.bitrate_2g, audioOptionalParam.bitrate_3g, audioOptionalParam.bitrate_4g, audioOptionalParam.bitrate_wifi);
        video = videoOptionalParam == null ? new VideoBitrateConfig(null, null, null, null) : new VideoBitrateConfig(videoOptionalParam.bitrate_2g, videoOptionalParam.bitrate_3g, videoOptionalParam.bitrate_4g, videoOptionalParam.bitrate_wifi);
        network.setNetworkType(networkType);
        audio.setNetworkType(networkType);
        video.setNetworkType(networkType);
    }

    public final void setNetworkType(int networkType) {
        network.setNetworkType(networkType);
        audio.setNetworkType(networkType);
        video.setNetworkType(networkType);
        // Listeners receive isConnected true and update false for a network type change.
        notifyListeners(true, false, false);
    }

    public final void updateListener(Listener listener, boolean update) {
        synchronized (listenerLock) {
            if (update) {
                listeners.add(listener);
            } else {
                listeners.remove(listener);
            }
        }
    }

    public void notifyListeners(boolean isConnected, boolean connected, boolean update) {
        synchronized (listenerLock) {
            // The snapshot lets listeners register or unregister while a dispatch is pending
            // without changing who this dispatch reaches.
            HashSet copyListeners = new HashSet(listeners);
            mainHandler.post(new NotifyTask(this, copyListeners, isConnected, connected, update));
        }
    }

    public final void setScenario(int scenario) {
        video.setLevel(scenario);
        // Only the video level changes here. Listeners receive isConnected false and update true.
        notifyListeners(false, false, true);
    }
}
