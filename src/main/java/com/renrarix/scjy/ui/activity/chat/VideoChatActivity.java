/*
 * Reuses the voice-call screen, switching the message type and engine type to video and starting
 * on the speaker.
 */
package com.renrarix.scjy.ui.activity.chat;

/**
 * 视频通话：与语音通话同一界面，另显示本地预览和对方画面，可切换摄像头，默认外放
 */
public class VideoChatActivity extends VoiceChatActivity
{
	@Override
	protected int getMsgType()
	{
		return 10;
	}

	@Override
	protected int getRtcType()
	{
		return 2;
	}

	@Override
	protected boolean isSpeakerDefault()
	{
		return true;
	}
}
