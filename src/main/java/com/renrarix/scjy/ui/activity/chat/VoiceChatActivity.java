/*
 * Runs a one-to-one call on the RTC engine for both sides: the caller joins the channel at once,
 * while the callee rings until accept. onCreate reads the Intent, lays out the views, creates the
 * engine and arms a no-answer timeout. Button taps, the timeout, broadcasts, engine callbacks and
 * onDestroy all end in finishCall, which the mFinished flag limits to one run. finishCall releases
 * the engine on a background thread, optionally sends a close message to the peer and submits the
 * talk time, saves a local call record and finishes. Without an engine, the callee's accept starts
 * the clock directly and close messages still go out.
 */
package com.renrarix.scjy.ui.activity.chat;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.nrtc.engine.RtcEngineImpl;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.message.MessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.http.request.SendMessageRequest;
import com.renrarix.scjy.http.request.chat.SumbitCallTalkTimeRequest;
import com.renrarix.scjy.http.response.SendMessageResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音通话（视频通话在此基础上显示画面）：主叫（person_type 1）进入后即加入频道，被叫（person_type 2）接听后加入。
 * 频道名 = 主叫SN + 13位批次号；挂断、拒接、取消时给对方发 "频道名#结果" 消息，
 * 通话后挂断的一方提交通话时长。
 */
public class VoiceChatActivity extends BaseActivity implements IRtcEventHandler
{
	/**
	 * Values of the person_type extra. initDatas uses the caller value when the extra is absent.
	 */
	private static final int PERSON_TYPE_CALLER = 1;
	private static final int PERSON_TYPE_CALLEE = 2;

	/** 结果：正常结束、主叫取消、拒接、未接听超时 **/
	private static final int CLOSE_END = 0;
	/**
	 * Result codes sent to the peer after '#' and compared in broadcastCloseVoiceChat. The code 3
	 * is treated as busy elsewhere in this class but is never sent from here.
	 */
	private static final int CLOSE_CANCEL = 1;
	private static final int CLOSE_REFUSE = 2;
	private static final int CLOSE_TIMEOUT = 4;

	/** 无人接听的等待时间 **/
	private static final long WAIT_TIMEOUT = 60 * 1000;

	/**
	 * Null when the engine failed to start or to join, or has been released. Every use outside
	 * disposeEngine checks for null first.
	 */
	private RtcEngineImpl mEngine;
	/**
	 * Kept after joinChannel so that onCallEstablished can look up this user's render by user ID.
	 */
	private RtcConfig mConfig;

	private int mPersonType;
	private String mToken;
	/**
	 * The caller builds the channel name from its own SN plus the batch number extra, while the
	 * callee receives it ready-made. Its last 13 characters become the numeric channel ID.
	 */
	private String mChannel;
	private SendEntity mSendEntity;

	/**
	 * mJoined takes the callee out of the ringing layout, mTalking marks that the peer connected
	 * and gates talk-time reporting, and mFinished makes finishCall run once.
	 */
	private boolean mJoined;
	private boolean mTalking;
	private boolean mFinished;
	private boolean mMuted;
	/**
	 * Wall-clock start of the talk in milliseconds, set once by startTalk.
	 */
	private long mTalkStartTime;

	private Ringtone mRingtone;
	/**
	 * Main-looper handler that runs both the one-second clock and the no-answer timeout, so both
	 * touch views on the UI thread.
	 */
	private Handler mTimeHandler = new Handler(Looper.getMainLooper());

	private Runnable mTimeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			TextView tv = (TextView)findViewById(R.id.tv_state);
			tv.setText(XxtUtil.getWhiteboardTimeString(getTalkTime()));
			// Reposts itself every second until finishCall removes it. For example, 75 seconds
			// into a call the label shows getWhiteboardTimeString(75).
			mTimeHandler.postDelayed(this, 1000);
		}
	};

	private Runnable mTimeoutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			NormalUtil.showToast(mBaseActivity, R.string.chat_call_no_answer);
			// Only the caller tells the peer about a timeout. The callee passes -1, which
			// finishCall treats as sending no message.
			finishCall(true, mPersonType == PERSON_TYPE_CALLER ? CLOSE_TIMEOUT : -1);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_accept:
					accept();
					break;
				case R.id.btn_refuse:
					finishCall(true, CLOSE_REFUSE);
					break;
				case R.id.btn_hangup:
					// Hanging up after the peer connected ends the call; before that, it cancels
					// the call on the other side.
					finishCall(true, mTalking ? CLOSE_END : CLOSE_CANCEL);
					break;
				case R.id.btn_mute:
					// The mute state is kept here, so the button toggles even without an engine.
					// In that case only the button changes.
					mMuted = !mMuted;
					v.setSelected(mMuted);
					if (mEngine != null)
					{
						mEngine.muteLocalAudioStream(mMuted);
					}
					break;
				case R.id.btn_switch_camera:
					if (mEngine != null)
					{
						mEngine.switchCamera();
					}
					break;
				case R.id.btn_speaker:
					if (mEngine != null)
					{
						mEngine.setSpeaker(!mEngine.speakerEnabled());
						// The button reflects the speaker state read back from the engine after
						// the toggle.
						v.setSelected(mEngine.speakerEnabled());
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The keep-screen-on flag holds for the whole life of the call screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_voice_chat);

		initDatas();
		initViews();
		// createEngine must run before joinChannel, which returns early when mEngine is null.
		createEngine();

		if (mPersonType == PERSON_TYPE_CALLER)
		{
			joinChannel();
		}
		else
		{
			mRingtone = RingtoneManager.getRingtone(mBaseActivity,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			if (mRingtone != null)
			{
				mRingtone.play();
			}
		}
		// The timeout is armed for both sides. startTalk or finishCall removes it, so it fires
		// only if nobody connects within WAIT_TIMEOUT.
		mTimeHandler.postDelayed(mTimeoutRunnable, WAIT_TIMEOUT);
	}

	/** 9：语音聊天 10：视频聊天 **/
	protected int getMsgType()
	{
		return 9;
	}

	/** 1：语音 2：视频 **/
	protected int getRtcType()
	{
		return 1;
	}

	/**
	 * Speaker state at start and after an unplug headset event; the video subclass returns true.
	 */
	protected boolean isSpeakerDefault()
	{
		return false;
	}

	private void initDatas()
	{
		mPersonType = getIntent().getIntExtra("person_type", PERSON_TYPE_CALLER);
		mToken = getIntent().getStringExtra("extra_token");
		mSendEntity = (SendEntity)getIntent().getSerializableExtra("extra_send");
		if (mPersonType == PERSON_TYPE_CALLER)
		{
			// The batch number extra must end in 13 digits, because joinChannel parses that suffix
			// as a long.
			mChannel = GlobalManager.getSN(mBaseActivity) + getIntent().getStringExtra("extra_batchnumber");
		}
		else
		{
			mChannel = getIntent().getStringExtra("extra_channel");
		}
	}

	private void initViews()
	{
		int[] ids = { R.id.btn_accept, R.id.btn_refuse, R.id.btn_hangup, R.id.btn_mute, R.id.btn_speaker,
				R.id.btn_switch_camera };
		for (int id : ids)
		{
			findViewById(id).setOnClickListener(mOnClickListener);
		}

		// 本地预览、对方画面和切换摄像头只在视频通话时显示
		boolean video = getRtcType() == 2;
		ids = new int[] { R.id.fl_local, R.id.fl_remote, R.id.btn_switch_camera };
		for (int id : ids)
		{
			findViewById(id).setVisibility(video ? View.VISIBLE : View.GONE);
		}

		TextView tv = (TextView)findViewById(R.id.tv_name);
		tv.setText(mSendEntity.getNames());

		DynamicImageView div = (DynamicImageView)findViewById(R.id.div_avatar);
		// Both the default image and the requested circular avatar are derived from the peer's SN.
		int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity, mSendEntity.getSNs());
		div.setImageResource(resId);
		div.setDefaultSrcResId(resId);
		addBroadcastView(div);
		div.setImageType(ImageTask.ImageType.CIRCLE);
		div.requestImage(XxtUtil.getAvatarUrl(mBaseActivity, mSendEntity.getSNs(), true));

		// Sets the initial button visibility and status text from the person type and mJoined.
		refreshViews();
	}

	private void refreshViews()
	{
		// Ringing means a callee that has not joined yet: accept and refuse show. Otherwise mute,
		// speaker and hang-up show.
		boolean ringing = mPersonType == PERSON_TYPE_CALLEE && !mJoined;
		int[] ids = { R.id.btn_accept, R.id.btn_refuse };
		for (int id : ids)
		{
			findViewById(id).setVisibility(ringing ? View.VISIBLE : View.GONE);
		}
		ids = new int[] { R.id.btn_mute, R.id.btn_speaker, R.id.btn_hangup };
		for (int id : ids)
		{
			findViewById(id).setVisibility(ringing ? View.GONE : View.VISIBLE);
		}
		// Once talking, tv_state belongs to the clock and is left alone here.
		if (!mTalking)
		{
			TextView tv = (TextView)findViewById(R.id.tv_state);
			tv.setText(ringing ? R.string.chat_call_incoming : R.string.chat_call_waiting);
		}
	}

	private void createEngine()
	{
		try
		{
			// Any Throwable from construction or setup is caught below and leaves mEngine null.
			mEngine = new RtcEngineImpl(getApplicationContext(), this, getFilesDir().getAbsolutePath() + "/nrtc");
			mEngine.setSpeaker(isSpeakerDefault());
			if (getRtcType() == 2)
			{
				// For video, the local preview surface is placed in fl_local and handed to the
				// engine for capture.
				SurfaceView preview = new SurfaceView(mBaseActivity);
				showRender(R.id.fl_local, preview);
				mEngine.setCapturePreview(preview);
			}
		}
		catch (Throwable e)
		{
			// 音视频引擎不可用：仍然可以接听、挂断并通知对方
			mEngine = null;
			NormalUtil.showToast(mBaseActivity, R.string.chat_call_engine_error);
		}
	}

	private void joinChannel()
	{
		// mJoined is set before the engine check, so the layout leaves ringing mode even without
		// an engine.
		mJoined = true;
		refreshViews();
		if (mEngine == null)
		{
			return;
		}

		mConfig = new RtcConfig();
		mConfig.rtc_type = getRtcType();
		// Both sides derive their user ID from their own SN in the same way.
		mConfig.user_id = getUserId(GlobalManager.getSN(mBaseActivity));
		// The channel ID is the last 13 characters parsed as a long. For example, a channel ending
		// in 1234567890123 gives 1234567890123, and the SN prefix is ignored.
		mConfig.channel = Long.parseLong(mChannel.substring(mChannel.length() - 13));
		mConfig.encrypt_token = mToken;
		mConfig.encrypt_type = 0;
		mConfig.user_type = 1;
		mConfig.multi_user = false;
		List<List<String>> turn = new ArrayList<List<String>>();
		List<String> addresses = new ArrayList<String>();
		// The relay list holds a single address built from the stored TCP host and port.
		addresses.add(ShareManager.getTcpHostAddress(mBaseActivity) + ":" + ShareManager.getTcpPort(mBaseActivity));
		turn.add(addresses);
		mConfig.turn = turn;
		try
		{
			// A false return or a throw releases the engine and shows an error, while the call
			// screen stays open.
			if (!mEngine.joinChannel(mConfig))
			{
				disposeEngine();
				NormalUtil.showToast(mBaseActivity, R.string.chat_call_engine_error);
			}
		}
		catch (Throwable e)
		{
			disposeEngine();
			NormalUtil.showToast(mBaseActivity, R.string.chat_call_engine_error);
		}
	}

	/** 频道里的用户ID：由SN得到的正数 **/
	private static long getUserId(String sn)
	{
		// hashCode is widened to long before abs, so even Integer.MIN_VALUE gives the positive
		// 2147483648, and the +1 keeps the result above zero. For example, a hash of 0 gives user
		// ID 1.
		return Math.abs((long)sn.hashCode()) + 1;
	}

	private void accept()
	{
		stopRing();
		joinChannel();
		// Without an engine no onJoinedChannel callback will arrive, so the talk state starts here
		// directly.
		if (mEngine == null)
		{
			startTalk();
		}
	}

	private void startTalk()
	{
		// The guard makes repeated triggers from accept, onJoinedChannel and onUserJoined start
		// the clock only once.
		if (!mTalking)
		{
			mTalking = true;
			stopRing();
			mTimeHandler.removeCallbacks(mTimeoutRunnable);
			mTalkStartTime = System.currentTimeMillis();
			mTimeHandler.post(mTimeRunnable);
		}
	}

	private int getTalkTime()
	{
		// Whole seconds since the start, or 0 before talking. For example, 125400 ms gives 125.
		return mTalking ? (int)((System.currentTimeMillis() - mTalkStartTime) / 1000) : 0;
	}

	private void stopRing()
	{
		if (mRingtone != null && mRingtone.isPlaying())
		{
			mRingtone.stop();
		}
	}

	/**
	 * 结束通话
	 * 
	 * @param notify 是否通知对方
	 * @param result 通知对方的结果，小于0不通知
	 */
	private void finishCall(boolean notify, int result)
	{
		// finish() leads on to onDestroy, which calls this method again. The flag stops that
		// second run from sending another message or saving another record.
		if (mFinished)
		{
			return;
		}
		mFinished = true;
		stopRing();
		mTimeHandler.removeCallbacks(mTimeoutRunnable);
		mTimeHandler.removeCallbacks(mTimeRunnable);

		if (mEngine != null)
		{
			// The field is cleared before the thread starts, so later UI code sees no engine, and
			// the thread works only on its local reference.
			final RtcEngineImpl engine = mEngine;
			mEngine = null;
			// 停止采集可能要等待，放到后台线程
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						engine.leaveChannel();
						engine.dispose();
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}

		String peerSN = mSendEntity.getSNs();
		// A result below 0 sends nothing, as for the callee's timeout or the peer leaving the
		// channel.
		if (notify && result >= 0)
		{
			sendCloseMessage(peerSN, result);
		}
		// 挂断的一方提交通话时长
		if (mTalking && notify)
		{
			// The duration is submitted in whole seconds together with the channel name and
			// message type. The reply goes to a bare HttpResponse.
			SumbitCallTalkTimeRequest request = new SumbitCallTalkTimeRequest(BaseEntity.class,
					GlobalManager.getToken(mBaseActivity), mChannel, getMsgType(), getTalkTime());
			HttpManager.startRequest(mBaseActivity, request, new HttpResponse());
		}
		if (mTalking)
		{
			NormalUtil.showToast(mBaseActivity,
					getString(R.string.chat_time, XxtUtil.getWhiteboardTimeString(getTalkTime())));
		}
		// A record is saved on every ending, including ones that sent no message.
		saveCallRecord(result);
		finish();
	}

	/** 通话记录只存本地（服务器转来的 9、10 类型消息不入库），打开的聊天界面由广播 18 加上，点击可再次呼叫 **/
	private void saveCallRecord(int result)
	{
		// The record text is the talk duration when the call connected. Otherwise it is the refuse
		// text for code 2, the busy text for code 3, or the cancel text, which also covers
		// timeouts and -1.
		boolean caller = mPersonType == PERSON_TYPE_CALLER;
		int resId = R.string.chat_cancel_success;
		if (result == CLOSE_REFUSE)
		{
			resId = caller ? R.string.chat_refuse : R.string.chat_refuse_success;
		}
		else if (result == 3)
		{
			resId = R.string.chat_busy;
		}
		MessageEntity entity = new MessageEntity();
		entity.setAccountSn(GlobalManager.getSN(mBaseActivity));
		entity.setBatchNumber(System.currentTimeMillis());
		// The sender is this account when calling out and the peer when called, and setSend
		// matches that choice.
		entity.setSenderSN(caller ? GlobalManager.getSN(mBaseActivity) : mSendEntity.getSNs());
		entity.setRecObject(mSendEntity.getSNs());
		entity.setRecObjectName(mSendEntity.getNames());
		entity.setMsgType(getMsgType());
		entity.setSend(caller);
		entity.setMsgStatus(2);
		entity.setSmsContent(mTalking ? getString(R.string.chat_time, XxtUtil.getWhiteboardTimeString(getTalkTime()))
				: getString(resId));
		MessageSet.insertMessage(mBaseActivity, entity);
		// The broadcast hands the saved entity to any listening chat screen.
		Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_REFRESH_SEND_MSG));
		intent.putExtra(BroadcastManager.EXTRA_OBJECT, entity);
		sendBroadcast(intent);
	}

	/**
	 * Called only from joinChannel after mEngine was found non-null. It releases the engine
	 * synchronously and clears the field even if release throws.
	 */
	private void disposeEngine()
	{
		try
		{
			mEngine.leaveChannel();
			mEngine.dispose();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		mEngine = null;
	}

	private void sendCloseMessage(String sn, int result)
	{
		MessageEntity entity = new MessageEntity();
		entity.setAccountSn(GlobalManager.getSN(mBaseActivity));
		entity.setBatchNumber(System.currentTimeMillis());
		entity.setSenderSN(sn);
		entity.setRecObject(sn);
		entity.setMsgType(getMsgType());
		// The message content is the channel name and the result joined by '#'. For example, a
		// refusal sends the channel name followed by "#2".
		entity.setSmsContent(mChannel + "#" + result);
		entity.setTryCount(0);
		SendMessageRequest request = new SendMessageRequest(MessageResultEntity.class,
				GlobalManager.getToken(mBaseActivity), entity, false);
		HttpManager.startRequest(mBaseActivity, request, new SendMessageResponse(entity));
	}

	@Override
	public void onBackPressed()
	{
		// 返回键不挂断，通话转到后台继续
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy()
	{
		// If the activity is destroyed before finishCall has run, the call counts as ended when
		// talking, as cancelled for the caller, or as refused for the callee. After an earlier
		// finishCall, this call returns at once.
		finishCall(true, mTalking ? CLOSE_END : (mPersonType == PERSON_TYPE_CALLER ? CLOSE_CANCEL : CLOSE_REFUSE));
		super.onDestroy();
	}

	/** 对方挂断、拒接、忙或取消 **/
	@Override
	protected void broadcastCloseVoiceChat(String channelName, int err)
	{
		// Only a close message for this call's channel ends the call.
		if (mChannel.equals(channelName))
		{
			if (err == CLOSE_REFUSE)
			{
				NormalUtil.showToast(mBaseActivity, R.string.chat_refuse);
			}
			else if (err == 3)
			{
				NormalUtil.showToast(mBaseActivity, R.string.chat_busy);
			}
			else if (err == CLOSE_CANCEL || err == CLOSE_TIMEOUT)
			{
				NormalUtil.showToast(mBaseActivity, R.string.chat_cancel_success);
			}
			// notify is false because the peer already knows; as a result, this side sends no
			// message and submits no talk time.
			finishCall(false, err);
		}
	}

	/** 来电话时挂断 **/
	@Override
	protected void broadcastPhoneCallState(int stateFlag)
	{
		// Any non-idle phone state, whether ringing or off-hook, ends the call and notifies the
		// peer.
		if (stateFlag != TelephonyManager.CALL_STATE_IDLE)
		{
			finishCall(true, mTalking ? CLOSE_END : (mPersonType == PERSON_TYPE_CALLER ? CLOSE_CANCEL : CLOSE_REFUSE));
		}
	}

	/** 插上耳机用听筒，拔出恢复默认 **/
	@Override
	protected void broadcastHeadSet(int state)
	{
		if (mEngine != null)
		{
			// State 0 is treated as unplugged. For example, a video call receiving state 1 turns
			// the speaker off, and a voice call never turns it on here.
			mEngine.setSpeaker(isSpeakerDefault() && state == 0);
			findViewById(R.id.btn_speaker).setSelected(mEngine.speakerEnabled());
		}
	}

	@Override
	protected void broadcastLogout()
	{
		// Logging out ends or cancels the call and notifies the peer.
		finishCall(true, mTalking ? CLOSE_END : CLOSE_CANCEL);
	}

	// 以下为音视频引擎回调，可能不在主线程

	@Override
	public void onJoinedChannel(final int code, String audioFile, String videoFile)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Any code other than 200 counts as a join failure and closes the call with a
				// message to the peer.
				if (code != 200)
				{
					NormalUtil.showToast(mBaseActivity, R.string.chat_call_engine_error);
					finishCall(true, mTalking ? CLOSE_END : CLOSE_CANCEL);
				}
				else if (mPersonType == PERSON_TYPE_CALLEE)
				{
					// 被叫加入时主叫已在频道中，通话开始
					startTalk();
				}
			}
		});
	}

	@Override
	public void onLeaveChannel()
	{
	}

	@Override
	public void onUserJoined(final long uid)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The peer joining starts the talk for the caller. For video, the peer's render
				// fills fl_remote and hides the avatar.
				startTalk();
				if (getRtcType() == 2 && mEngine != null)
				{
					showRender(R.id.fl_remote, mEngine.getSurfaceRender(uid));
					findViewById(R.id.div_avatar).setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onUserLeave(long uid, int reason)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The peer leaving closes the call without a message. onDisconnectServer and
				// onProtocolIncompatible reuse this path.
				finishCall(false, -1);
			}
		});
	}

	@Override
	public void onCallEstablished()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (getRtcType() == 2 && mEngine != null && mConfig != null)
				{
					// Once the call is established, the preview in fl_local is replaced by the
					// engine's render for this user's ID.
					showRender(R.id.fl_local, mEngine.getSurfaceRender(mConfig.user_id));
				}
			}
		});
	}

	private void showRender(int boxId, SurfaceView render)
	{
		if (render != null)
		{
			// A view can have only one parent, so the render is detached first. The box is then
			// emptied so that only this render shows.
			if (render.getParent() != null)
			{
				((ViewGroup)render.getParent()).removeView(render);
			}
			FrameLayout box = (FrameLayout)findViewById(boxId);
			box.removeAllViews();
			box.addView(render, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void onDisconnectServer()
	{
		onUserLeave(0, 0);
	}

	@Override
	public void onNetworkQuality(long uid, int quality)
	{
	}

	@Override
	public void onProtocolIncompatible(int version)
	{
		onUserLeave(0, 0);
	}

	@Override
	public void onDeviceEvent(long uid, int code, String desc)
	{
	}

	@Override
	public void onFirstVideoFrameAvailable(long uid)
	{
	}

	@Override
	public void onVideoFpsReported(long uid, int fps)
	{
	}

	@Override
	public void onUserMuteAudio(long uid, boolean muted)
	{
	}

	@Override
	public void onUserMuteVideo(long uid, boolean muted)
	{
	}

	@Override
	public void onUserSwitchToVideo(long uid)
	{
	}

	@Override
	public void onUserSwitchToAudio(long uid)
	{
	}

	@Override
	public void onUserRecordStatusChange(long uid, boolean recording)
	{
	}

	@Override
	public void onRecordEnd(String[] files, int status)
	{
	}

	@Override
	public void onTakeSnapshotResult(long uid, boolean success, String path)
	{
	}

	@Override
	public void onConnectionTypeChanged(int newType, int oldType)
	{
	}
}
