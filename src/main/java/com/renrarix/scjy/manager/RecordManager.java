/*
 * Runs voice recording driven by a RecordButton, then either hands the recorded AMR file to the
 * hosting Activity or shows an audition panel first. Button events arrive in onRecordStatusChanged
 * and move mStatus from STOP to PREPARE to RECORDING and back to STOP. Timed steps run as messages
 * on mHandler, which calls back into handleMessage: the one-second preparation, the volume refresh
 * loop and the sixty-second countdown. clearMessages drops every pending message when recording
 * ends. The Activity must implement RecordCallBack and contain the listed views, because the code
 * casts it and looks the views up by id.
 */
package com.renrarix.scjy.manager;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.io.FileUtil;
import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;
import com.renrarix.scjy.util.manager.MediaPlayerMachine;
import com.renrarix.scjy.util.manager.RecordMachine;
import com.renrarix.scjy.util.ui.widget.AudioPlayButton;
import com.renrarix.scjy.util.ui.widget.RecordButton;

/**
 * 语音录制管理器。
 * 
 * <pre>
 * 界面需要实现 {@link RecordCallBack RecordCallBack}，并包含控件:
 * 
 * 	rb_record RecordButton
 * 	rl_record_status
 * 		pb_record
 * 		rl_record_info
 * 			iv_record_warning ImageView
 * 			ll_record_progress
 * 				iv_voice ImageView
 * 			tv_record_prompt TextView
 * 
 * 	rl_audition
 * 		apb_audition AudioPlayButton
 * 		btn_audition_cancel
 * 		btn_audition_send
 * </pre>
 * 
 */
public class RecordManager implements RecordButton.OnRecordStatusChangedListener,
		HandlerCallback {

	// 录音状态 - 停止状态
	private static final int	STATUS_STOP			= 1;

	// 录音状态- 准备状态
	private static final int	STATUS_PREPARE		= 2;

	// 录音状态- 录音状态
	private static final int	STATUS_RECORDING	= 3;

	// 消息类型 - 录音准备完成
	private static final int	MSG_RECORD_PREPARE_COMPLETE		= 1;

	// 消息类型 - 开始倒计时
	private static final int	MSG_RECORD_START_COUNT_DOWN		= 2;

	// 消息类型 - 刷新音量
	private static final int	MSG_RECORD_VOICE_REFRESH			= 3;

	// 消息类型 - 提示消失
	private static final int	MSG_RECORD_INVISIABLE			= 4;

	// 录音状态
	private int					mStatus								= STATUS_STOP;

	// 手指是否移出录音按钮
	private boolean				mOutSide;

	// 界面句柄
	private Activity			mActivity;

	// 录音文件存放路径
	private String				mFilename;

	// 录音开始时间戳
	private long				mStartTimestamp;

	// 录音时长
	private int					mDuring;

	// 是否需要试听
	private boolean				mNeedAudition						= true;

	// 消息句柄
	private NormalHandler<HandlerCallback> mHandler;

	// 录音回调接口
	public interface RecordCallBack {
		/**
		 * Receives the recorded file path and the duration in whole seconds. It is reached either
		 * from the audition send button or directly when audition is turned off.
		 */
		public void sendRecord(String fileName, int during);
	}

	/**
	 * 录音控件事件监听器
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.apb_audition:
					AudioPlayButton apb = (AudioPlayButton)mActivity
							.findViewById(R.id.apb_audition);
					// Switches the button to its playing icons before playback starts, and stops
					// any media already playing. mediaPlayComplete switches the icons back.
					apb.startAudio();
					MediaPlayerMachine.stopMedia();
					MediaPlayerMachine.playMedia(mActivity, mFilename);
					break;
				case R.id.btn_audition_send:
					View view = mActivity.findViewById(R.id.rl_audition);
					view.setVisibility(View.GONE);
					MediaPlayerMachine.stopMedia();
					((RecordCallBack)mActivity).sendRecord(mFilename, mDuring);
					break;
				case R.id.btn_audition_cancel:
					view = mActivity.findViewById(R.id.rl_audition);
					view.setVisibility(View.GONE);
					
					MediaPlayerMachine.stopMedia();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 
	 * @param activity 界面句柄对象
	 */
	public RecordManager(Activity activity) {

		mActivity = activity;

		// 创建计时器实例
		mHandler = new NormalHandler<HandlerCallback>(this);

		// 设置录音按钮事件监听器
		RecordButton rb = (RecordButton)mActivity
				.findViewById(R.id.rb_record);
		rb.setOnRecordStatusChangedListener(this);
		
		// 设置可点击控件的监听器
		View v = mActivity.findViewById(R.id.rl_audition);
		// Cases below have no branch for rl_audition, so a click on the panel falls to default and
		// does nothing.
		v.setOnClickListener(mOnClickListener);
		
		v = mActivity.findViewById(R.id.btn_audition_send);
		v.setOnClickListener(mOnClickListener);

		v = mActivity.findViewById(R.id.btn_audition_cancel);
		v.setOnClickListener(mOnClickListener);

		AudioPlayButton apb = (AudioPlayButton)mActivity
				.findViewById(R.id.apb_audition);
		apb.setDefaultPlayResId(R.drawable.ic_audition);
		apb.setPlayResId1(R.drawable.ic_audition_1);
		apb.setPlayResId2(R.drawable.ic_audition_2);
		apb.setPlayResId3(R.drawable.ic_audition_3);
		apb.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 是否需要试听
	 * @param needAudition 是否需要试听
	 * */
	public void setNeedAudition(boolean needAudition) {
		// When false, a finished recording skips showAudition and goes straight to sendRecord.
		mNeedAudition = needAudition;
	}

	/**
	 * 录音状态变化时候触发
	 * @param status 录音按钮状态
	 * */
	public void onRecordStatusChanged(int status) {

		// 录音状态框控件句柄
		View rlRStatus = mActivity
				.findViewById(R.id.rl_record_status);
		// 录音准备进度条控件句柄
		View pbR = mActivity.findViewById(R.id.pb_record);
		// 录音提示框控件句柄
		View rlRInfo = mActivity.findViewById(R.id.rl_record_info);

		// 录音提示框左侧图片控件句柄
		ImageView ivRWarning = (ImageView)mActivity
				.findViewById(R.id.iv_record_warning);
		// 录音进度条控件句柄
		View llRProgress = mActivity
				.findViewById(R.id.ll_record_progress);
		// 录音提示框右侧文字控件句柄
		TextView tvRPrompt = (TextView)mActivity
				.findViewById(R.id.tv_record_prompt);

		// Status values come from RecordButton: 1 press, 2 finger inside, 3 finger outside, 4
		// cancel, 5 release.
		switch (status) {

			// 开始录音
			case 1:

				mOutSide = false;

				// 设置录音文件
				try {
					// Naming the file by the current millisecond gives each recording its own
					// file.
					mFilename = AppInfoUtil.getAppFilePath(mActivity)
							+ "/renrarix/scjy/audio/record/"
							+ System.currentTimeMillis() + ".amr";
					// 开始录音
					RecordMachine.startRecording(mFilename);

				} catch (Exception e) {
					// On failure the state stays STOP, so the cancel and release events that
					// follow are ignored.
					e.printStackTrace();
					RecordButton rb = (RecordButton)mActivity
							.findViewById(R.id.rb_record);
					mStatus = STATUS_STOP;
					rb.stopRecord();
					rlRStatus.setVisibility(View.INVISIBLE);
					return;
				}

				mStatus = STATUS_PREPARE;
				rlRStatus.setVisibility(View.VISIBLE);
				pbR.setVisibility(View.VISIBLE);
				rlRInfo.setVisibility(View.GONE);
				tvRPrompt.setVisibility(View.GONE);

				mStartTimestamp = System.currentTimeMillis();

				// 延迟1秒发送准备完成消息
				mHandler.sendEmptyMessageDelayed(MSG_RECORD_PREPARE_COMPLETE, 1000);

				// First tick comes at 51 s with count 10. Each tick decrements and re-posts after
				// 1 s, so the toasts show 9 down to 1 and the count reaches 0 at 60 s, which ends
				// the recording.
				sendCountDownMessage(10, 51000L);

				break;

			// 手指在录音按钮范围内，提示上滑取消
			case 2:
				// No prompt is shown during preparation. MSG_RECORD_PREPARE_COMPLETE replays case
				// 2 or 3 once recording really starts.
				if (mStatus == STATUS_STOP || mStatus == STATUS_PREPARE) {
					break;
				}
				pbR.setVisibility(View.GONE);
				rlRInfo.setVisibility(View.VISIBLE);
				llRProgress.setVisibility(View.VISIBLE);

				ivRWarning.setVisibility(View.GONE);
				tvRPrompt.setVisibility(View.VISIBLE);
				tvRPrompt.setText(R.string.send_message_record_up_cancel);
				break;

			// 手指移出录音按钮范围，提示松开取消
			case 3:

				// Set before the state check, so a move outside during preparation still decides
				// which prompt the prepare message replays.
				mOutSide = true;

				if (mStatus == STATUS_STOP || mStatus == STATUS_PREPARE) {
					break;
				}

				pbR.setVisibility(View.GONE);
				rlRInfo.setVisibility(View.VISIBLE);
				llRProgress.setVisibility(View.GONE);
				ivRWarning.setVisibility(View.VISIBLE);
				ivRWarning.setBackgroundResource(R.drawable.ic_record_cancel);

				tvRPrompt.setVisibility(View.VISIBLE);
				tvRPrompt
						.setText(R.string.send_message_record_release_cancel);

				break;

			// 取消录音
			case 4:

				mOutSide = false;

				if (mStatus == STATUS_STOP) {
					break;
				}
				// Removes the pending prepare, countdown and volume messages, so nothing touches
				// the views after cancelling.
				clearMessages();

				mStatus = STATUS_STOP;
				RecordMachine.stopRecording();
				rlRStatus.setVisibility(View.INVISIBLE);
				break;

			// 录音完成
			case 5:

				if (mStatus == STATUS_STOP) {
					break;
				}

				clearMessages();

				RecordMachine.stopRecording();

				// 录音准备阶段
				if (mStatus == STATUS_PREPARE) {
					pbR.setVisibility(View.GONE);
					rlRInfo.setVisibility(View.VISIBLE);
					llRProgress.setVisibility(View.GONE);

					ivRWarning.setVisibility(View.VISIBLE);
					ivRWarning.setBackgroundResource(R.drawable.ic_record_warning);
					tvRPrompt.setVisibility(View.VISIBLE);
					tvRPrompt.setText(R.string.send_message_record_small);

					mHandler.sendEmptyMessageDelayed(MSG_RECORD_INVISIABLE, 1500);
				} else {

					rlRStatus.setVisibility(View.INVISIBLE);

					// 每一次录音时间长度
					mDuring = (int) (System.currentTimeMillis() - mStartTimestamp) / 1000;

					// An empty file means the recorder produced no data, so only an error toast is
					// shown.
					if (FileUtil.isEmptyFile(mFilename)) {
						NormalUtil.showToast(mActivity,
								R.string.send_message_record_err);
					} else {

						if (mNeedAudition) {

							showAudition();

						} else {

							((RecordCallBack) mActivity).sendRecord(
									mFilename, mDuring);
						}
					}
				}

				// Reset last in every branch, so further events are ignored until the next press.
				mStatus = STATUS_STOP;
				break;

			default:
				break;
		}
	}
	
	/**
	 * 显示试听界面
	 * */
	private void showAudition() {

		View view = mActivity.findViewById(R.id.rl_audition);
		view.setVisibility(View.VISIBLE);

		AudioPlayButton apb = (AudioPlayButton)mActivity
				.findViewById(R.id.apb_audition);
		apb.stopAudio();
	}
	
	/**
	 * 发送延迟消息通知方法
	 * @param count 显示录音倒计时秒数
	 * @param delayTime 延时时间
	 * */
	private void sendCountDownMessage(int count, long delayTime) {

		// A new Message is built for each tick. handleMessage decrements arg1 of the delivered
		// message and passes the result back here.
		Message msg = new Message();
		msg.what = MSG_RECORD_START_COUNT_DOWN;
		msg.arg1 = count;

		// 发送倒计时通知
		mHandler.sendMessageDelayed(msg, delayTime);
	}

	/**
	 * 清空消息队列
	 * */
	private void clearMessages() {

		// Covers all four message types, which also ends the 300 ms volume loop.
		mHandler.removeMessages(MSG_RECORD_PREPARE_COMPLETE);
		mHandler.removeMessages(MSG_RECORD_START_COUNT_DOWN);
		mHandler.removeMessages(MSG_RECORD_VOICE_REFRESH);
		mHandler.removeMessages(MSG_RECORD_INVISIABLE);
	}

	/**
	  * 界面主线程消息句柄 - 实现{@link HandlerCallback HandlerCallback} 回调接口</br>
	  * @param msg 消息对象</br>
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
			
			// 录音准备完成
			case MSG_RECORD_PREPARE_COMPLETE:

				mStatus = STATUS_RECORDING;
				mHandler.sendEmptyMessage(MSG_RECORD_VOICE_REFRESH);

				// Replays the prompt for wherever the finger is now.
				if (mOutSide) {
					onRecordStatusChanged(3);
				} else {
					onRecordStatusChanged(2);
				}
				break;
				
			// 倒计时
			case MSG_RECORD_START_COUNT_DOWN:

				msg.arg1--;

				// Stops the button itself and then feeds the matching cancel or release status
				// through the normal path.
				if (msg.arg1 <= 0) {

					RecordButton rb = (RecordButton)mActivity
							.findViewById(R.id.rb_record);
					rb.stopRecord();

					if (mOutSide) {
						onRecordStatusChanged(4);
					} else {
						onRecordStatusChanged(5);
					}
				} else {

					String duringText = mActivity.getString(
							R.string.send_message_record_during, msg.arg1);

					NormalUtil.showToast(mActivity, duringText);

					sendCountDownMessage(msg.arg1, 1000);
				}
				break;
				
			// 获取音量
			case MSG_RECORD_VOICE_REFRESH:
				// The level from RecordMachine becomes the drawable level of iv_voice. The loop
				// re-posts every 300 ms until clearMessages removes it.
				final int voice = RecordMachine.getVoice();

				ImageView iv = (ImageView)mActivity
						.findViewById(R.id.iv_voice);
				iv.setImageLevel(voice);

				mHandler.sendEmptyMessageDelayed(MSG_RECORD_VOICE_REFRESH, 300);
				break;
				
			// 录音完成后提示框消失
			case MSG_RECORD_INVISIABLE:
				View rlRecordStatus = mActivity
						.findViewById(R.id.rl_record_status);
				rlRecordStatus.setVisibility(View.INVISIBLE);

				break;

			default:
				break;
		}
	}
	
	/**
	 * 试听完成
	 * */
	public void mediaPlayComplete() {
		// Puts the audition button back to its default icon.
		AudioPlayButton apb = (AudioPlayButton)mActivity
				.findViewById(R.id.apb_audition);
		apb.stopAudio();
	}

}
