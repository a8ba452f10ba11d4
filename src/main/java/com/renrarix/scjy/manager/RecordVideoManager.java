/*
 * Records a short portrait video from the back camera with MediaRecorder, driven by a
 * press-and-hold RecordButton, and hands the finished file path to the hosting Activity.
 * visibleRecord shows the panel and, after a 100 ms delay on the handler, opens the camera and
 * starts recording. Button status codes then restart, cancel or finish the take. A 10 ms handler
 * tick drives the progress bar and ends the take on timeout. recordFinish releases the recorder
 * and camera, hides the panel, and either deletes the file or passes it on, depending on
 * mRecordType.
 */
package com.renrarix.scjy.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.ui.widget.CustomProgressBar;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.io.FileUtil;
import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;
import com.renrarix.scjy.util.ui.widget.RecordButton;

import java.io.File;
import java.util.List;

/**
 * 视频录制管理器<br>
 * 
 * <pre>
 * 界面需要实现 {@link VideoRecordCallBack VideoRecordCallBack}，并包含控件:
 * 
 * 		rb_video RecordButton
 * 
 * 		rl_video
 * 			sv SurfaceView
 * 			cpb CustomProgressBar
 * 			tv_video_release_cancel TextView
 * 			tv_video_up_cancel TextView
 * </pre>
 *
 */
public class RecordVideoManager implements RecordButton.OnRecordStatusChangedListener,
		HandlerCallback {

	// 录制完成
	private static final int	RECORD_COMPLETE					= 0;

	// 取消录制
	private static final int	RECORD_CANCEL					= 1;

	// 消息句柄
	private NormalHandler<HandlerCallback> mHandler;

	// 界面线程消息队列类型 - 更新进度
	private static final int	MSG_PROGRESS					= 1;

	// 界面线程消息队列类型 - 初始化相机
	private static final int	MSG_INIT_CAMERA					= 2;

	// 视频录制类型
	private int					mRecordType;

	// 录制开始时间戳
	private long				mRecordTimestamp;

	// 照相机句柄对象
	private Camera				mCamera;

	// 预览显示画面句柄对象
	private SurfaceHolder		mSufaceHolder;

	// 录制视频实体类句柄对象
	private MediaRecorder		mMediarecorder;

	// 界面句柄对象
	private Activity			mActivity;

	// 视频录制界面回调接口
	public interface VideoRecordCallBack {
		/**
		 * Called only for a completed take that did not fail to start. The hosting Activity must
		 * implement this, because recordFinish casts mActivity to it.
		 */
		public void sendVideoRecord(String path);
	}

	/**
	 * Output file of the current or last take; it is empty until the first initRecord, and it is
	 * the file deleted on cancel.
	 */
	private String				mPath							= "";

	/**
	 * Set when the 6900 ms limit ended the take, so a later button release (status 4 or 5) does
	 * not finish it a second time. Cleared on status 1.
	 */
	private boolean				mTimeout						= false;

	/**
	 * Preview size chosen by setCameraParams and reused as the recorder's video size; null means
	 * no 320x240 or 640x480 entry was found.
	 */
	private Camera.Size			mSize;

	/**
	 * Set when prepare/start threw; it suppresses the progress ticks and the callback.
	 */
	private boolean				mRecordFailed					= false;

	/**
	 * 
	 * @param activity
	 *            界面句柄对象
	 */
	public RecordVideoManager(Activity activity) {
		// Starting as cancel makes goneRecord discard anything left over.
		mRecordType = RECORD_CANCEL;
		mActivity = activity;
		mRecordTimestamp = System.currentTimeMillis();

		mHandler = new NormalHandler<HandlerCallback>(this);

		initViews();
	}

	/**
	 * 显示录制界面
	 * */
	public void visibleRecord() {
		
		View videoView = mActivity
				.findViewById(R.id.rl_video);
		videoView.setVisibility(View.VISIBLE);

		TextView tv1 = (TextView) mActivity
				.findViewById(R.id.tv_video_release_cancel);
		TextView tv2 = (TextView) mActivity
				.findViewById(R.id.tv_video_up_cancel);

		tv1.setVisibility(View.INVISIBLE);
		tv2.setVisibility(View.VISIBLE);

		mRecordType = RECORD_CANCEL;

		// The delayed message defers opening the camera until after the panel is shown; initRecord
		// then begins writing a file at once.
		mHandler.sendEmptyMessageDelayed(MSG_INIT_CAMERA, 100);
	}

	/**
	 * 隐藏录制界面
	 * */
	public void goneRecord() {
		
		mActivity.findViewById(R.id.rl_video).setVisibility(View.GONE);

		// 防止意外终止时保存文件
		if (mRecordType == RECORD_CANCEL) {
			// On cancel the partial file is deleted and the resources released; on complete,
			// recordFinish has already released them through resetRecordViews.
			FileUtil.deleteFile(mPath);

			releaseRecord();
			releaseCamera();
		}
	}

	/**
	 * 初始化界面控件
	 * */
	public void initViews() {

		RecordButton rb = (RecordButton) mActivity
				.findViewById(R.id.rb_video);
		rb.set(R.drawable.btn_video_record_n,
				R.drawable.btn_video_record_p, R.string.send_message_press_video,
				R.string.send_message_press_video);
		rb.setOnRecordStatusChangedListener(this);

		SurfaceView sv = (SurfaceView) mActivity.findViewById(R.id.sv);
		sv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// 点击预览画面时对焦，失败则重试
				mCamera.autoFocus(new Camera.AutoFocusCallback() {

					public void onAutoFocus(boolean success, Camera camera) {
						if (!success) {
							// Re-requests focus with the same callback until the camera reports
							// success.
							mCamera.autoFocus(this);
						}
					}
				});
			}
		});
		mSufaceHolder = sv.getHolder();

		// 指定Surface类型为SURFACE_TYPE_PUSH_BUFFERS
		mSufaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 初始化相机
	 */
	@SuppressLint("NewApi")
	private void initCamera() {
		// -- 相机已初始化则释放
		if (mCamera != null) {
			// Any previously opened camera is released first, so Camera.open is not called while
			// this object still holds one.
			freeCameraResource();
		}
		try {

			// 若存在多个摄像头，则打开后置摄像头
			mCamera = Camera.open();

		} catch (Exception e) {
			// If open throws, mCamera may still be null, and the block below is then skipped.
			freeCameraResource();
		}
		if (mCamera != null) {
			// -- 设置相机参数
			setCameraParams();
			// -- 旋转90度
			mCamera.setDisplayOrientation(90);
			// -- 预览
			mCamera.startPreview();
			// -- 解锁
			mCamera.unlock();
		}
	}

	/**
	 * 释放相机资源
	 */
	private void freeCameraResource() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 初始化并设置camera相机参数
	 */
	private void setCameraParams() {
		if (mCamera != null) {

			Camera.Parameters params = mCamera.getParameters();

			params.set("orientation", "portrait");

			List<Camera.Size> list = params.getSupportedPreviewSizes();
			// The scan keeps 320x240 if found but stops at 640x480, so 640x480 wins whenever it is
			// listed. For example, a list of [1280x720, 320x240, 640x480] ends with mSize set to
			// 640x480.
			mSize = null;
			for (int i = 0; i < list.size(); i++) {
				Camera.Size size = list.get(i);

				Log.e("size", size.width + "%%" + size.height);

				if (size.width == 320 && size.height == 240) {
					mSize = size;
				} else if (size.width == 640 && size.height == 480) {
					mSize = size;
					break;
				}
			}

			if (mSize == null) {
				// The fallback sets 320x240 even when the device did not list it.
				params.setPreviewSize(320, 240);
			} else {
				params.setPreviewSize(mSize.width, mSize.height);
			}
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

			mCamera.setParameters(params);

		}
	}

	/**
	  * 界面主线程消息句柄 - 实现{@link HandlerCallback HandlerCallback} 回调接口</br>
	  * @param msg 消息对象</br>
	 */
	public void handleMessage(Message msg) {

		switch (msg.what) {

			// 更新进度条
			case MSG_PROGRESS:

				// 当前时间
				long timestamp = System.currentTimeMillis();

				// 录制超时
				if (timestamp - mRecordTimestamp > 6900) {

					mTimeout = true;

					mRecordType = RECORD_COMPLETE;

					recordFinish();
				} else {

					// Removing pending ticks before posting keeps at most one MSG_PROGRESS queued.
					mHandler.removeMessages(MSG_PROGRESS);

					Message msg1 = new Message();
					msg1.what = MSG_PROGRESS;

					mHandler.sendMessageDelayed(msg1, 10);

					CustomProgressBar cpb = (CustomProgressBar) mActivity
							.findViewById(R.id.cpb);
					// Progress is elapsed milliseconds divided by 60. For example, 3000 ms gives
					// 50, and the 6900 ms limit gives 115.
					cpb.setProgress((int) ((timestamp - mRecordTimestamp) / 60));
				}

				break;

			// 延迟启动
			case MSG_INIT_CAMERA:
				initCamera();
				initRecord();
				break;

			default:
				break;
		}
	}

	/**
	 * 录音时，录音控件状态触发事件
	 * @param status
	 *            录音控件状态
	 * */
	public void onRecordStatusChanged(int status) {

		TextView tv1 = (TextView) mActivity
				.findViewById(R.id.tv_video_release_cancel);
		TextView tv2 = (TextView) mActivity
				.findViewById(R.id.tv_video_up_cancel);

		switch (status) {
			// 开始录制
			case 1:

				releaseRecord();
				releaseCamera();
				FileUtil.deleteFile(mPath);

				mTimeout = false;

				initCamera();
				initRecord();

				tv1.setVisibility(View.INVISIBLE);
				tv2.setVisibility(View.VISIBLE);

				mRecordTimestamp = System.currentTimeMillis();

				Message msg = new Message();
				msg.what = MSG_PROGRESS;
				// No ticks are posted when starting failed, so no timeout can fire for a recorder
				// that never ran.
				if (!mRecordFailed) {
					mHandler.sendMessageDelayed(msg, 10);
				}

				break;
			// 手指在按钮范围内
			case 2:
				tv1.setVisibility(View.INVISIBLE);
				tv2.setVisibility(View.VISIBLE);
				break;
			// 手指移出按钮范围
			case 3:
				tv1.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.INVISIBLE);
				break;
			// 取消录制
			case 4:

				if (!mTimeout) {

					mRecordType = RECORD_CANCEL;

					recordFinish();
				}

				break;
			// 录制完成
			case 5:

				if (!mTimeout) {

					long time = System.currentTimeMillis() - mRecordTimestamp;
					// Takes under 2000 ms are discarded, and a new recording starts at once so the
					// panel stays live. For example, a release at 1500 ms deletes the file and
					// shows a toast.
					if (time < 2000) {

						mRecordType = RECORD_CANCEL;

						resetRecordViews();

						FileUtil.deleteFile(mPath);

						initCamera();
						initRecord();

						NormalUtil.showToast(mActivity,
								R.string.send_message_video_short);

					} else {

						mRecordType = RECORD_COMPLETE;

						recordFinish();
					}
				}

				break;
			default:
				break;
		}
	}

	/**
	 *为MediaRecorder实例化对象进行相关参数的配置，并开始录制。
	 */
	@SuppressLint("NewApi")
	private void initRecord() {
		// The flag is cleared for each attempt; onRecordFailed sets it again if this attempt
		// fails.
		mRecordFailed = false;
		mMediarecorder = new MediaRecorder();

		// The MediaRecorder setters follow the order its state machine requires: sources, then
		// output format, then encoders, sizes and rates, and then the output file before prepare.
		mMediarecorder.reset();
		if (mCamera != null) {
			mMediarecorder.setCamera(mCamera);
		}

		// 设置属性
		// 设置视频源
		mMediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// 设置录音源
		mMediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置视频文件格式
		mMediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// 设置视频编码方式
		mMediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		// 设置音频编码方式
		mMediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		if (mSize != null) {
			// With mSize null, no video size is set and the recorder uses its own default.
			mMediarecorder.setVideoSize(mSize.width, mSize.height);
		}
		// 设置视频帧频
		mMediarecorder.setVideoFrameRate(30);
		// 音频编码比特率
		mMediarecorder.setAudioEncodingBitRate(90 * 1024);
		// 视频编码比特率
		mMediarecorder.setVideoEncodingBitRate(438 * 1024);
		// 视频方向旋转90°
		mMediarecorder.setOrientationHint(90);
		// 设置显示视频的SurfaceView对象
		mMediarecorder.setPreviewDisplay(mSufaceHolder.getSurface());
		// 设置视频文件输出的路径
		mPath = AppInfoUtil.getAppFilePath(mActivity)
				+ "/renrarix/scjy/videos/record/" + System.currentTimeMillis()
				+ ".mp4";

		File tempFile = FileUtil.createFile(mPath);

		mMediarecorder.setOutputFile(tempFile.getPath());

		try {
			// 准备、开始
			mMediarecorder.prepare();
			mMediarecorder.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
			onRecordFailed();
		} catch (RuntimeException e) {
			e.printStackTrace();
			onRecordFailed();
		} catch (Exception e) {
			e.printStackTrace();
			onRecordFailed();
		}
	}

	/**
	 * 录制启动失败时释放MediaRecorder、删除文件并提示用户
	 */
	private void onRecordFailed() {
		mRecordFailed = true;
		// The recorder is released and nulled here, so releaseRecord later does nothing for this
		// attempt.
		mMediarecorder.release();
		mMediarecorder = null;
		FileUtil.deleteFile(mPath);
		NormalUtil.showToast(mActivity, R.string.send_message_video_err);
	}

	/**
	 * 释放摄像头资源
	 */
	private void releaseCamera() {
		if (mCamera != null) {

			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release();
			mCamera = null;

		}
	}

	/**
	 * 停止录制并释放MediaRecorder资源
	 */
	public void releaseRecord() {
		if (mMediarecorder != null) {
			try {
				// 清除监听并移除预览surface
				mMediarecorder.setOnErrorListener(null);
				mMediarecorder.setPreviewDisplay(null);
				// stop throws a RuntimeException when no valid data was recorded; these catches
				// swallow it, and finally still releases the recorder.
				mMediarecorder.stop();

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mMediarecorder.release();
				mMediarecorder = null;
			}
		}
	}

	/**
	 * 
	 * 录制结束
	 */
	private void recordFinish() {
		// -- 重置view和progressbar
		resetRecordViews();
		// -- 隐藏录制界面
		goneRecord();

		// Only a complete take whose recorder started reaches the Activity; cancelled or failed
		// takes were already deleted by goneRecord or onRecordFailed.
		if (mRecordType == RECORD_COMPLETE && !mRecordFailed) {
			((VideoRecordCallBack) mActivity).sendVideoRecord(mPath);
		}
	}

	/**
	 * * 其他情况重置界面元素
	 * */
	private void resetRecordViews() {

		// The recorder is released before the camera because the recorder uses the unlocked
		// camera.
		releaseRecord();
		releaseCamera();

		// -- 重置录制界面
		TextView tv1 = (TextView) mActivity
				.findViewById(R.id.tv_video_release_cancel);
		TextView tv2 = (TextView) mActivity
				.findViewById(R.id.tv_video_up_cancel);
		tv1.setVisibility(View.INVISIBLE);
		tv2.setVisibility(View.VISIBLE);

		// -- 重置计数器状态
		mHandler.removeMessages(MSG_PROGRESS);

		// -- 重置进度条
		CustomProgressBar cpb = (CustomProgressBar) mActivity
				.findViewById(R.id.cpb);
		cpb.setProgress(0);
	}
}
