// Stand-in for the Agora RTC SDK (io.agora.rtc.RtcEngine, voice calls over Agora's cloud), which can't be had here.
// A plain device stand-in: joining a channel succeeds at once and carries no audio; the mute switches take effect
// on no audio; a recording is a valid WAV file with no samples, so that the whiteboard's history replay finds its audio file.
package io.agora.rtc;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RtcEngine {
	private static RtcEngine instance;
	private IRtcEngineEventHandler handler;
	private String channel;

	private RtcEngine(IRtcEngineEventHandler handler) {
		this.handler = handler;
	}

	public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
		if (instance == null) {
			instance = new RtcEngine(handler);
		}
		return instance;
	}

	public static synchronized void destroy() {
		instance = null;
	}

	public int joinChannel(String key, String channelName, String optionalInfo, int optionalUid) {
		channel = channelName;
		if (handler != null) {
			handler.onJoinChannelSuccess(channelName, optionalUid, 0);
		}
		return 0;
	}

	public int leaveChannel() {
		if (channel != null && handler != null) {
			handler.onLeaveChannel();
		}
		channel = null;
		return 0;
	}

	public int setEnableSpeakerphone(boolean enabled) {
		return 0;
	}

	public int muteLocalAudioStream(boolean muted) {
		return 0;
	}

	public int muteAllRemoteAudioStreams(boolean muted) {
		return 0;
	}

	public int startAudioRecording(String filePath) {
		// RIFF/WAVE header of a 16 kHz mono 16-bit file without samples
		ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(0);
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			out.write(b.array());
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public int stopAudioRecording() {
		return 0;
	}
}
