// Stand-in for the NetEase NRTC SDK's audio route helper (com.netease.nrtc.util.HeadsetDetector):
// a wrapper of android.media.AudioManager.
package com.netease.nrtc.util;

import android.content.Context;
import android.media.AudioManager;

public class HeadsetDetector {
    private static HeadsetDetector instance;
    public AudioManager audioManager;

    private HeadsetDetector(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized HeadsetDetector getInstance(Context context) {
        if (instance == null) {
            instance = new HeadsetDetector(context);
        }
        return instance;
    }

    public boolean isWiredHeadsetOn() {
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }

    public boolean isHeadsetOn() {
        return audioManager != null && (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn());
    }

    public boolean isSpeakerphoneOn() {
        return audioManager != null && audioManager.isSpeakerphoneOn();
    }

    public void setSpeakerphoneOn(boolean on) {
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    public void setMode(int mode) {
        if (audioManager != null) {
            audioManager.setMode(mode);
        }
    }
}
