// Stand-in for the NetEase NRTC SDK's voice engine listener (com.netease.nrtc.voice.VoiceEventListener).
package com.netease.nrtc.voice;

public interface VoiceEventListener {
    void onAudioDeviceEvent(int event, String message);

    void sendAudio(byte[] data, int size, int ssrc);
}
