// Stand-in for the Agora RTC SDK (io.agora.rtc, voice calls over Agora's cloud), which can't be had here:
// the events of the voice engine that the whiteboard's VoiceControl listens to.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onLeaveChannel() {
	}

	public void onError(int err) {
	}
}
