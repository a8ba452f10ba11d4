/*
 * Handles the voice side of a whiteboard call: the Agora RtcEngine for the call and its recording,
 * plus a ToneGenerator for the ringback tone. initAgora must run before startRecord, the mute
 * methods and onDestory, because all of them use rtcEngine. The dialog id names both the voice
 * channel and the .wav file, so the recording sits beside that dialog's history text file in the
 * history directory. The mute field is only a stored flag; setMute does not touch the engine.
 */
package renrarix.whiteboard.ui.activity.whiteboard;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import renrarix.whiteboard.Constants;
import renrarix.whiteboard.manager.WhiteBoardManager;
import renrarix.whiteboard.util.WbUtil;

import java.io.File;

import util.base.AudioFocusMananger;

/**
 * 
 * 语音控制类:语音通话(声网Agora，频道为会话id)、静音、呼叫回铃音、通话录音(<dialogId>.wav，回放时播放)
 * 
 */
public class VoiceControl {
	private Activity activity;
	private RtcEngine rtcEngine;
	private ToneGenerator toneGenerator;
	private boolean mute = false;

	/**
	 * This handler overrides no callbacks, so no engine events are acted on.
	 */
	private IRtcEngineEventHandler rtcEngineEventHandler = new IRtcEngineEventHandler() {
	};

	public VoiceControl(Activity activity) {
		this.activity = activity;
	}

	public void initAgora() {
		rtcEngine = RtcEngine.create(activity, Constants.AGORA_KEY, rtcEngineEventHandler);
		rtcEngine.setEnableSpeakerphone(true);
		// Joins with a null token, the dialog id as channel name, empty optional info and uid 0.
		rtcEngine.joinChannel(null, WhiteBoardManager.getDialogId(activity), "", 0);
	}

	/**
	 * 播放回铃音(呼叫中)
	 */
	public void playMedia() {
		// The generator is created on first use and reused by later calls until stopMedia releases
		// it.
		if (toneGenerator == null) {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
		}
		toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
	}

	public void stopMedia() {
		if (toneGenerator != null) {
			toneGenerator.stopTone();
			// After release the generator is unusable; setting it to null lets the next playMedia
			// create a new one.
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	/**
	 * 通话录音，保存到历史记录目录
	 */
	public void startRecord() {
		String path = WbUtil.getHistoryPath(activity);
		// The directory must exist before the engine can write the recording file into it.
		new File(path).mkdirs();
		rtcEngine.startAudioRecording(path + WhiteBoardManager.getDialogId(activity) + ".wav");
	}

	public void muteAllRemoteAudioStreams(boolean mute) {
		rtcEngine.muteAllRemoteAudioStreams(mute);
	}

	public void muteLocalAudioStream(boolean mute) {
		rtcEngine.muteLocalAudioStream(mute);
	}

	public boolean getMute() {
		return mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	/**
	 * 该界面销毁前调用此方法
	 */
	public void onDestory() {
		// Teardown order: stop the tone, stop recording, leave the channel, destroy the engine,
		// then give up audio focus.
		stopMedia();
		rtcEngine.stopAudioRecording();
		rtcEngine.leaveChannel();
		RtcEngine.destroy();
		AudioFocusMananger.abandonAudioFocus(activity);
	}
}
