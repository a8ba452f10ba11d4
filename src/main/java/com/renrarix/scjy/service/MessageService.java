/*
 * Runs in the background to keep messages flowing: it starts the publish managers, polls the
 * server for messages and retries failed sends, and keeps a new-message notification up to date.
 * Requests are posted to mHandler and run in handleMessage. HTTP results come back through
 * broadcast code 3 in notifyBroadcast and are handled in broadcastHttp. The static flags
 * mMsgRequesting and mMsgReRequest merge overlapping polls into one. Only non-guard accounts get
 * the GZ manager, push, the TCP listener and the per-minute tick, and onDestroy tears these down
 * only when mGZPublishManager exists.
 */
package com.renrarix.scjy.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.MessageListEntity;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.http.request.FeedbackRequest;
import com.renrarix.scjy.http.request.MessageRequest;
import com.renrarix.scjy.http.request.SendMediaMessageRequest;
import com.renrarix.scjy.http.request.SendMessageRequest;
import com.renrarix.scjy.http.request.sp.PushSvrReplyRequest;
import com.renrarix.scjy.http.response.FeedbackResponse;
import com.renrarix.scjy.http.response.MessageResponse;
import com.renrarix.scjy.http.response.NeedLoadImageResponse;
import com.renrarix.scjy.http.response.SendMediaMessageResponse;
import com.renrarix.scjy.http.response.SendMessageResponse;
import com.renrarix.scjy.http.response.sp.PushSvrReplyResponse;
import com.renrarix.scjy.manager.ExpressPublishManager;
import com.renrarix.scjy.manager.GZPublishManager;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.HWPublishManager;
import com.renrarix.scjy.manager.PatrolInfoPublishManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.TCPManager;
import com.renrarix.scjy.manager.WrongBookPublishManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;
import com.renrarix.scjy.util.manager.BroadcastListener;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.manager.MediaPlayerMachine;
import com.renrarix.scjy.util.network.downloads.image.ImageManager;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.igexin.sdk.PushManager;

/**
 * 消息服务
 */
public class MessageService extends Service implements BroadcastListener, HandlerCallback, TCPManager.TCPListener {
	/**
	 * Message codes for mHandler; handleMessage dispatches the poll code and the three resend
	 * codes, and each resend carries its MessageEntity in obj.
	 */
	public static final int MSG_REQUEST_MESSAGE = 1;
	public static final int MSG_REQUEST_NEED_LOADING_IMAGE = 2;
	public static final int MSG_RESEND_TEXT_MESSAGE = 3;
	public static final int MSG_RESEND_MEDIA_MESSAGE = 4;
	public static final int MSG_RESEND_SP_MESSAGE = 5;

	/**
	 * Created in onCreate; mGZPublishManager stays null for guard accounts, so onDestroy checks
	 * each one before calling onDestory.
	 */
	private GZPublishManager mGZPublishManager;
	private HWPublishManager mHWPublishManager;
	private WrongBookPublishManager mWrongBookPublishManager;
	private ExpressPublishManager mExpressPublishManager;
	private PatrolInfoPublishManager mPatrolInfoPublishManager;

	private BroadcastManager mBroadcastManager;

	/**
	 * Last new-message total seen by updateNotification, so a notification is posted only when the
	 * total changes.
	 */
	private int mNewCount;

	/**
	 * True while a message-list request is in flight; broadcastHttp clears it when the
	 * MessageResponse arrives.
	 */
	public static boolean mMsgRequesting = false;		//消息获取中
	/**
	 * Set when a poll is asked for during an in-flight request, so broadcastHttp schedules one
	 * more poll 100 ms after the response.
	 */
	public static boolean mMsgReRequest = false;		//重新获取消息

	/**
	 * Built with this service as its HandlerCallback, so posted messages arrive in handleMessage.
	 */
	protected NormalHandler<HandlerCallback> mHandler;

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Created before anything else because broadcasts and getMessage post to it.
		mHandler = new NormalHandler<>(this);
		initBroadcast();
		startWrongBookPublishManager();
		startExpressPublishManager();
		startHWPublishManager();
		startPatrolInfoPublishManager();
		// Guard accounts turn push off and get no TCP or tick wiring; all other accounts also send
		// broadcast code 8, which notifyBroadcast turns into an immediate poll.
		if (!XxtUtil.isGuardAccount(this)) {
			startGZPublishManager();
			startXGPush();
			// The TCPManager context and listener are set before the tick receiver is registered,
			// so the first tick finds them ready.
			TCPManager.getInstance().setContext(this);
			TCPManager.getInstance().setTCPListener(this);
			registerReceiver(mTimeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
			Intent in = new Intent(BroadcastManager.getFullAction(this, 8));
			sendBroadcast(in);
		} else {
			PushManager.getInstance().turnOffPush(this);
		}
	}

	/** the push socket's tick: connect, bind or heartbeat (off the main thread, it does network I/O); none once destroyed */
	private boolean mTicking = true;
	/**
	 * ACTION_TIME_TICK arrives once a minute. onDestroy clears mTicking while holding the same
	 * TCPManager lock, so a tick thread either finishes before teardown or sees the flag as false.
	 */
	private BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread(() -> {
				synchronized (TCPManager.getInstance()) {
					if (mTicking) TCPManager.getInstance().timeChanged();
				}
			}).start();
		}
	};

	@Override
	public void getMessage(boolean isCancel) {
		mHandler.sendEmptyMessage(MSG_REQUEST_MESSAGE);
	}

	@Override
	public void timeChanged() {
	}

	private void startHWPublishManager() {
		mHWPublishManager = new HWPublishManager(this);
		mHWPublishManager.start();
	}

	/**
	 * 启动生成定时任务发布器
	 */
	private void startGZPublishManager() {
		mGZPublishManager = new GZPublishManager(this);
		mGZPublishManager.start();
	}
	/**
	 * 启动生成以后时间错题本发布器
	 */
	private void startWrongBookPublishManager() {
		mWrongBookPublishManager = new WrongBookPublishManager(this);
		mWrongBookPublishManager.start();
	}
	/**
	 * 启动生成快递信息发布器
	 */
	private void startExpressPublishManager() {
		mExpressPublishManager = new ExpressPublishManager(this);
		mExpressPublishManager.start();
	}
	/**
	 * 启动生成巡查信息发布器
	 */
	private void startPatrolInfoPublishManager() {
		mPatrolInfoPublishManager = new PatrolInfoPublishManager(this);
		mPatrolInfoPublishManager.start();
	}

	private void startXGPush() {
		// The switch defaults to true when unset, so push starts on.
		if(ShareManager.getServiceSwitch(this,true)){
			PushManager.getInstance().turnOnPush(this);
		}else{
			PushManager.getInstance().turnOffPush(this);
		}
	}
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		// With no token no request is sent, so the wake lock is released here; otherwise
		// broadcastHttp releases it when polling stops.
		case MSG_REQUEST_MESSAGE:
			String token = GlobalManager.getToken(this);
			if(!StringUtil.isEmpty(token)) {
				requestMessage();
			} else {
				MediaPlayerMachine.releaseWakeLock();
			}
			break;
		case MSG_RESEND_TEXT_MESSAGE:
			MessageEntity data = (MessageEntity) msg.obj;
			resendTextMessage(data);
			break;
		case MSG_RESEND_MEDIA_MESSAGE:
			data = (MessageEntity) msg.obj;
			resendMediaMessage(data);
			break;
		case MSG_RESEND_SP_MESSAGE:
			data = (MessageEntity) msg.obj;
			resendSpMessage(data);
		}
	}

	/**
	 * 请求消息
	 */
	private void requestMessage() {
		// A second poll during a request only sets mMsgReRequest, so at most one message request
		// runs at a time.
		if(mMsgRequesting) {
			mMsgReRequest = true;
		} else {
			mMsgRequesting = true;
			mMsgReRequest = false;
			MessageRequest request = new MessageRequest(MessageListEntity.class, this);
			MessageResponse response = new MessageResponse();
			HttpManager.startRequest(this, request, response);
		}
	}

	/**
	 * Reports a server data error as feedback, prefixed with "system error".
	 */
	private void feedback(String message) {
		FeedbackRequest request = new FeedbackRequest(BaseEntity.class, GlobalManager.getToken(this), 
				"system error" + message, "Android System");
		FeedbackResponse response = new FeedbackResponse();
		HttpManager.startRequest(this, request, response);
	}

	/**
	 * 广播Http
	 * @param response
	 */
	protected void broadcastHttp(HttpResponse response) {
		if(response instanceof MessageResponse) {
			// Every branch removes any pending poll before scheduling a new one, so at most one
			// poll waits on the handler.
			mMsgRequesting = false;
			if(mMsgReRequest) {
				mHandler.removeMessages(MSG_REQUEST_MESSAGE);
				mHandler.sendEmptyMessageDelayed(MSG_REQUEST_MESSAGE, 100);
			}
			if(response.getTaskError() == AsyncTask.TaskError.NONE) {
				MessageListEntity entity = (MessageListEntity) response.getBaseEntity();
				// A successful non-empty batch triggers another poll after 100 ms and returns
				// while keeping the wake lock, so polling repeats until a batch is empty or fails.
				if(entity.getCode() == 0 && entity.getMessages().size() > 0) {
					mHandler.removeMessages(MSG_REQUEST_MESSAGE);
					mHandler.sendEmptyMessageDelayed(MSG_REQUEST_MESSAGE, 100);
					return;
				}
			} else if (response.getTaskError() == AsyncTask.TaskError.SERVER_DATA_EXCEPTION) {
				String responseString = response.getResponseString();
				// Only the first 20 characters of the body are sent; a 5-character body is sent
				// whole.
				feedback(response.getRequestUrl() + " response: " + responseString.substring(0, responseString.length() > 20 ? 20 : responseString.length()));
			}
			// Reached on error, a non-zero code or an empty list, which ends the polling run.
			MediaPlayerMachine.releaseWakeLock();
		} else if (response instanceof NeedLoadImageResponse) {
			if(response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				// When the server flags it, the loading image is fetched again from host address 8
				// at 450 by 800 and the fetch time is recorded.
				if(entity.getNeedGetLoadingImage() == 1) {
					ShareManager.setLoadingImageTimestamp(this, System.currentTimeMillis());
					ImageTask task = new ImageTask(ShareManager.getHttpHostAddress(this, 8));
					task.setThumbnailWidth(450.0F);
					task.setThumbnailHeight(800.0F);
					task.setReload(true);
					ImageManager.requestImage(this, task);
				}
			}
		} else if(response instanceof SendMessageResponse) {
			if(response.getTaskError() != AsyncTask.TaskError.NONE) {
				SendMessageResponse sendMessageResponse = (SendMessageResponse) response;
				MessageEntity data = sendMessageResponse.getMessageEntity();
				// The retry limit checks tryCount before raising it: with tryCount starting at 0,
				// failures raise it to 1, 2 and 3, so at most three resends happen, 20 seconds
				// apart.
				if(data.getTryCount() <= 2) {
					data.setTryCount(data.getTryCount() + 1);
					Message msg = new Message();
					msg.what = MSG_RESEND_TEXT_MESSAGE;
					msg.obj = data;
					mHandler.sendMessageDelayed(msg, 20000);
				}
			}
		} else if(response instanceof SendMediaMessageResponse) {
			if(response.getTaskError() != AsyncTask.TaskError.NONE) {
				SendMediaMessageResponse sendMediaMessageResponse = (SendMediaMessageResponse) response;
				MessageEntity data = sendMediaMessageResponse.getMessageEntity();
				if(data.getTryCount() <= 2) {
					data.setTryCount(data.getTryCount() + 1);
					Message msg = new Message();
					msg.what = MSG_RESEND_MEDIA_MESSAGE;
					msg.obj = data;
					mHandler.sendMessageDelayed(msg, 20000);
				}
			}
		} else if(response instanceof PushSvrReplyResponse) {
			if(response.getTaskError() != AsyncTask.TaskError.NONE) {
				PushSvrReplyResponse pushSvrReplyResponse = (PushSvrReplyResponse) response;
				MessageEntity data = pushSvrReplyResponse.getMessageEntity();
				if(data.getTryCount() <= 2) {
					data.setTryCount(data.getTryCount() + 1);
					Message msg = new Message();
					msg.what = MSG_RESEND_SP_MESSAGE;
					msg.obj = data;
					mHandler.sendMessageDelayed(msg, 20000);
				}
			}
		}
	}

	/**
	 * 重新发送文本信息
	 * @param data
	 */
	private void resendTextMessage(MessageEntity data) {
		// The response wraps the same entity, so a failed resend comes back to broadcastHttp with
		// its raised tryCount.
		SendMessageRequest request = new SendMessageRequest(MessageResultEntity.class, GlobalManager.getToken(this),
				data, true);
		SendMessageResponse response = new SendMessageResponse(data);
		HttpManager.startRequest(this, request, response);
	}

	/**
	 * 重新发送语音或图片消息
	 * @param data
	 */
	private void resendMediaMessage(MessageEntity data) {
		SendMediaMessageRequest request = new SendMediaMessageRequest(MessageResultEntity.class, GlobalManager.getToken(this),
				data, true);
		SendMediaMessageResponse response = new SendMediaMessageResponse(data);
		HttpManager.startRequest(this, request, response);
	}

	/**
	 * 重新发送推送回复信息
	 * @param data
	 */
	private void resendSpMessage(MessageEntity data) {
		PushSvrReplyRequest request = new PushSvrReplyRequest(MessageResultEntity.class, GlobalManager.getToken(this),
				data, true);
		PushSvrReplyResponse response = new PushSvrReplyResponse(data);
		HttpManager.startRequest(this, request, response);
	}

	@Override
	public void onDestroy() {
		// Pending polls and resends are dropped so none runs after the service is gone.
		mHandler.removeMessages(MSG_REQUEST_MESSAGE);
		mHandler.removeMessages(MSG_RESEND_TEXT_MESSAGE);
		mHandler.removeMessages(MSG_RESEND_MEDIA_MESSAGE);
		mHandler.removeMessages(MSG_RESEND_SP_MESSAGE);
		destoryBroadcast();
		// mGZPublishManager is non-null only on the non-guard path that registered the tick
		// receiver and set up TCPManager, so those are undone only then.
		if (mGZPublishManager != null) {
			mGZPublishManager.onDestory();
			unregisterReceiver(mTimeTickReceiver);
			synchronized (TCPManager.getInstance()) {
				mTicking = false;
				TCPManager.getInstance().onDestory();
			}
		}
		if (mHWPublishManager != null) {
			mHWPublishManager.onDestory();
		}
		if (mWrongBookPublishManager != null) {
			mWrongBookPublishManager.onDestory();
		}
		if (mExpressPublishManager != null) {
			mExpressPublishManager.onDestory();
		}
		if (mPatrolInfoPublishManager != null) {
			mPatrolInfoPublishManager.onDestory();
		}
		super.onDestroy();
	}

	/**
	 * 任务被移除后一秒重启服务
	 */
	@Override
	@TargetApi(14)
	public void onTaskRemoved(Intent rootIntent) {
		// ELAPSED_REALTIME does not wake a sleeping device, so the restart can come later than one
		// second; FLAG_ONE_SHOT lets the PendingIntent fire only once.
		Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
		restartServiceIntent.setPackage(getPackageName());

		PendingIntent restartServicePendingIntent = PendingIntent.getService(
				getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000,
				restartServicePendingIntent);

		super.onTaskRemoved(rootIntent);
	}

	private void initBroadcast() {
		if(mBroadcastManager == null) {
			// These are the codes notifyBroadcast handles; the null check keeps a second manager
			// from being created.
			mBroadcastManager = new BroadcastManager(this, new int[]{3, 6, 8, 9, 13, 15, 21, 26});
			mBroadcastManager.setBroadcastListener(this);
		}
	}

	private void destoryBroadcast() {
		if(mBroadcastManager != null) {
			mBroadcastManager.onDestory();
		}
	}

	private void updateNotification(boolean show) {
		// Hiding records the current total as seen, so a later show call re-notifies only if the
		// total has changed; for example, hidden at 3, then shown at 3, posts nothing, while shown
		// at 5 posts.
		if(!show) {
			mNewCount = LastMessageSet.getTotalNewMessageCount(this);
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
		} else {
			int count = LastMessageSet.getTotalNewMessageCount(this);
			if(mNewCount != count) {
				mNewCount = count;
				showMsgNotification(count);
			}
		}
	}

	private void showMsgNotification(int count) {
		// A total of zero or less removes notification 1 instead of posting it.
		if(count > 0) {
			showNotification(count);
		} else {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
		}
	}

	@TargetApi(16)
	private void showNotification(int count) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A time-based data URI makes each intent distinct, so FLAG_UPDATE_CURRENT creates a new
		// PendingIntent instead of reusing the old one.
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		intent.putExtra("extra_notification", true);
		intent.setClass(this, HomeActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(this);
		// The second setDefaults replaces DEFAULT_ALL, so the notification uses only sound and
		// lights.
		builder.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_ALL)
		.setWhen(System.currentTimeMillis())
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(getString(R.string.notification_title))
		.setContentText(getString(R.string.notification_content, "" + count))
		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
		.setContentIntent(pendingIntent);
		Notification notification;
		notification = builder.build();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fixed id 1 replaces any earlier notification and matches the id the cancel calls
		// use.
		notificationManager.notify(1, notification);
	}

	@Override
	public void notifyBroadcast(Message msg) {
		switch(msg.what) {
		case 3:
			HttpResponse response = (HttpResponse) msg.obj;
			broadcastHttp(response);
			break;
		case 6:
			// arg1 == 1 is ignored; otherwise arg2 == 1 shows the count and any other value hides
			// it.
			if(msg.arg1 != 1) {
				updateNotification(msg.arg2 == 1);
			}
			break;
		case 8:
			mHandler.sendEmptyMessage(MSG_REQUEST_MESSAGE);
			break;
		// Codes 9, 13, 15, 21 and 26 restart the matching publish manager.
		case 9:
			mGZPublishManager.start();
			break;
		case 13:
			mHWPublishManager.start();
			break;
		case 15:
			mWrongBookPublishManager.start();
			break;
		case 21:
			mExpressPublishManager.start();
			break;
		case 26:
			mPatrolInfoPublishManager.start();
			break;
		}
	}
}
