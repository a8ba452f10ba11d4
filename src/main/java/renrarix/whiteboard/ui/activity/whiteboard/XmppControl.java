/*
 * Runs the XMPP side of a whiteboard call on top of a handler message loop. Smack listener
 * callbacks are reposted to the handler as MSG_XMPP_MESSAGE and MSG_CONNECTION_CHANGED, so parsing
 * and UI updates happen in handleMessage, next to the self-rescheduling timers (ping, call
 * timeout, image resend, status sync, reconnect timeout). Status moves from calling to doing when
 * the call is accepted (at once for the callee), and between doing and retry on network or
 * connection loss. The screen is driven through XmppControlInterface; the activity must also
 * implement HttpCallback. Call initXmpp after construction and onDestory at the end, with logout
 * first when hanging up.
 */
package renrarix.whiteboard.ui.activity.whiteboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Message;

import com.renrarix.scjy.R;

import renrarix.whiteboard.entity.XDialogEntity;
import renrarix.whiteboard.entity.XDrawEntity;
import renrarix.whiteboard.entity.XEntity;
import renrarix.whiteboard.entity.XEraseEntity;
import renrarix.whiteboard.entity.XScrollEntity;
import renrarix.whiteboard.entity.XUrlEntity;
import renrarix.whiteboard.history.SaveHistoryManager;
import renrarix.whiteboard.manager.WhiteBoardManager;
import renrarix.whiteboard.xmpp.ConnectionState;
import renrarix.whiteboard.xmpp.OnXmppConnectionChangedListener;
import renrarix.whiteboard.xmpp.OnXmppMessageListener;
import renrarix.whiteboard.xmpp.Smack;

import java.util.List;

import org.json.JSONException;

import util.base.HandlerCallback;
import util.base.MobilePhoneUtil;
import util.base.NormalHandler;
import util.http.HttpCallback;

/**
 * 
 * XMPP控制类:会话状态(呼叫中、通话中、重连中)、握手(ping/accept/bye)、收发白板消息、图片重发、状态轮询、断网重连
 * 
 */
public class XmppControl implements HandlerCallback, OnXmppMessageListener, OnXmppConnectionChangedListener {
	/**
	 * Handler message codes; every timer is a delayed message with one of these codes, so
	 * removeMessages cancels it.
	 */
	private static final int MSG_PING = 1;
	private static final int MSG_CALL_TIMEOUT = 2;
	private static final int MSG_SEND_IMAGE = 3;
	private static final int MSG_SYNC_STATE = 4;
	private static final int MSG_RECONNECT_TIMEOUT = 5;
	private static final int MSG_XMPP_MESSAGE = 6;
	private static final int MSG_CONNECTION_CHANGED = 7;

	/**
	 * All intervals and timeouts are in milliseconds.
	 */
	private static final int PING_INTERVAL = 2 * 1000;
	// 与响铃页面的超时相同
	private static final int CALL_TIMEOUT = 65 * 1000;
	private static final int SEND_IMAGE_INTERVAL = 3 * 1000;
	private static final int SYNC_STATE_INTERVAL = 5 * 1000;
	private static final int RECONNECT_TIMEOUT = 60 * 1000;

	private XmppControlInterface xmppControlInterface;
	private Activity activity;
	/**
	 * True on the calling side, which waits for an accept; false on the side that answers.
	 */
	private boolean requester = false;
	private WhiteBoardStatus whiteBoardStatus = WhiteBoardStatus.calling;
	private BroadcastReceiver networkReceiver;

	protected NormalHandler<HandlerCallback> handler = new NormalHandler<HandlerCallback>(this);

	public XmppControl(XmppControlInterface xmppControlInterface, Activity activity, boolean requester) {
		this.xmppControlInterface = xmppControlInterface;
		this.activity = activity;
		this.requester = requester;
	}

	public WhiteBoardStatus getWhiteBoardStatus() {
		return whiteBoardStatus;
	}

	/**
	 * 开始会话:呼叫者呼叫中(等待对方接受)，被呼叫者直接进入通话并通知对方
	 */
	public void initXmpp() {
		Smack.getInstance().addOnXmppMessageListener(this);
		Smack.getInstance().addOnXmppConnectionChangedListener(this);
		// The caller keeps its buttons disabled, plays the ringback tone, pings every 2 s and
		// exits with type 4 if no accept comes within 65 s.
		if (requester) {
			whiteBoardStatus = WhiteBoardStatus.calling;
			xmppControlInterface.setButtonEnable(false);
			xmppControlInterface.refreshStatus();
			xmppControlInterface.playMedia();
			handler.sendEmptyMessage(MSG_PING);
			handler.sendEmptyMessageDelayed(MSG_CALL_TIMEOUT, CALL_TIMEOUT);
		} else {
			// The callee sends accept, which moves the caller from calling to doing in
			// parseXmppMessage.
			WhiteBoardManager.sendDialogMessage(activity, XDialogEntity.Action.accept);
			startDoing();
		}
		// Status polling runs in both roles and keeps rescheduling itself until stop removes it.
		handler.sendEmptyMessageDelayed(MSG_SYNC_STATE, SYNC_STATE_INTERVAL);
	}

	/**
	 * Ping and call timeout are cancelled first so that neither fires after the call has started;
	 * the session then starts recording and writes its history start record.
	 */
	private void startDoing() {
		whiteBoardStatus = WhiteBoardStatus.doing;
		handler.removeMessages(MSG_PING);
		handler.removeMessages(MSG_CALL_TIMEOUT);
		xmppControlInterface.stopMedia();
		xmppControlInterface.setButtonEnable(true);
		xmppControlInterface.refreshStatus();
		xmppControlInterface.refreshTime();
		xmppControlInterface.startRecord();
		xmppControlInterface.showCameraPrompt();
		// 历史记录的开始时间(与录音同时)
		XEntity start = new XEntity();
		start.setDialogId(WhiteBoardManager.getDialogId(activity));
		// The current time becomes the history base; when SaveHistoryTask creates a new file, this
		// first record also produces the header line.
		SaveHistoryManager.addMessage(activity, System.currentTimeMillis() + "", start.toJsonObject().toString());
	}

	/**
	 * Only two transitions exist: doing to retry, which starts the 60 s reconnect timeout, and
	 * retry to doing, which cancels it.
	 */
	private void setRetry(boolean retry) {
		if (retry && whiteBoardStatus == WhiteBoardStatus.doing) {
			whiteBoardStatus = WhiteBoardStatus.retry;
			handler.sendEmptyMessageDelayed(MSG_RECONNECT_TIMEOUT, RECONNECT_TIMEOUT);
		} else if (!retry && whiteBoardStatus == WhiteBoardStatus.retry) {
			whiteBoardStatus = WhiteBoardStatus.doing;
			handler.removeMessages(MSG_RECONNECT_TIMEOUT);
		} else {
			// Any other call is ignored, such as a loss reported while still calling or a second
			// loss while already retrying, so the timeout is not restarted and the UI is not
			// refreshed.
			return;
		}
		xmppControlInterface.setButtonEnable(!retry);
		xmppControlInterface.refreshStatus();
	}

	public void registerNetworkStatusChangedBoardcast() {
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Losing the network switches to retry; when the network returns, only a reconnect
				// is requested, and doing comes back through the connection-changed event.
				if (!MobilePhoneUtil.isNetworkAvailable(context)) {
					setRetry(true);
				} else if (whiteBoardStatus == WhiteBoardStatus.retry) {
					Smack.getInstance().reconnect();
				}
			}
		};
		// The receiver is bound to the activity; onDestory unregisters it.
		activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * 开始重发图片消息，直到对方应答(stopSendImage)
	 */
	public void sendImage() {
		// Removing first means repeated calls restart one resend loop instead of starting several
		// in parallel.
		handler.removeMessages(MSG_SEND_IMAGE);
		handler.sendEmptyMessageDelayed(MSG_SEND_IMAGE, SEND_IMAGE_INTERVAL);
	}

	public void stopSendImage() {
		handler.removeMessages(MSG_SEND_IMAGE);
	}

	/**
	 * Only messages for the current dialog are used. Non-dialog events are also appended to
	 * history with the arrival time, and every matching body is posted to the handler for parsing.
	 */
	@Override
	public void receiveXmppMessage(Smack xmpp, String userName, String body) {
		try {
			if (WhiteBoardManager.checkDialogId(activity, XEntity.getDialogId(body))) {
				if (XEntity.getEvent(body) != XEntity.Event.dialog) {
					// Dialog handshake events (ping, accept, bye) are kept out of the history
					// file.
					SaveHistoryManager.addMessage(activity, System.currentTimeMillis() + "", body);
				}
				Message msg = new Message();
				msg.what = MSG_XMPP_MESSAGE;
				msg.obj = body;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void connectionChanged(Smack xmpp, ConnectionState connectionState) {
		Message msg = new Message();
		msg.what = MSG_CONNECTION_CHANGED;
		msg.obj = connectionState;
		handler.sendMessage(msg);
	}

	/**
	 * 解析白板消息并刷新界面(接收和回放时调用)
	 */
	public void parseXmppMessage(String body) throws JSONException {
		// Draw, erase and scroll bodies are parsed into entities for the UI; dialog bodies act on
		// accept and bye, and ping or any other event changes nothing.
		XEntity.Event event = XEntity.getEvent(body);
		if (event == XEntity.Event.draw) {
			XDrawEntity xDrawEntity = new XDrawEntity();
			xDrawEntity.parseEntity(body);
			xmppControlInterface.refreshXmppUi(xDrawEntity);
		} else if (event == XEntity.Event.erase) {
			XEraseEntity xEraseEntity = new XEraseEntity();
			xEraseEntity.parseEntity(body);
			xmppControlInterface.refreshXmppUi(xEraseEntity);
		} else if (event == XEntity.Event.scroll) {
			XScrollEntity xScrollEntity = new XScrollEntity();
			xScrollEntity.parseEntity(body);
			xmppControlInterface.refreshXmppUi(xScrollEntity);
		} else if (event == XEntity.Event.dialog) {
			XDialogEntity xDialogEntity = new XDialogEntity();
			xDialogEntity.parseEntity(body);
			if (xDialogEntity.getAction() == XDialogEntity.Action.accept) {
				// Accept acts only while calling, so a repeated accept cannot run startDoing or
				// write a second start record.
				if (whiteBoardStatus == WhiteBoardStatus.calling) {
					startDoing();
				}
			} else if (xDialogEntity.getAction() == XDialogEntity.Action.bye) {
				// A peer hang-up shows a toast and exits with type 5, apart from 4 for call
				// timeout and 6 for reconnect timeout.
				xmppControlInterface.showToast(R.string.whiteboard_ring_bye);
				xmppControlInterface.exitWhiteBoard(5);
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PING:
			WhiteBoardManager.sendDialogMessage(activity, XDialogEntity.Action.ping);
			// The ping reschedules itself until startDoing or stop removes it.
			handler.sendEmptyMessageDelayed(MSG_PING, PING_INTERVAL);
			break;
		case MSG_CALL_TIMEOUT:
			xmppControlInterface.exitWhiteBoard(4);
			break;
		case MSG_SEND_IMAGE:
			// The resend loop ends itself once the interface reports no image in flight, even
			// without stopSendImage.
			if (xmppControlInterface.isImageSending()) {
				List<XUrlEntity> urls = xmppControlInterface.getImageUrls();
				WhiteBoardManager.sendMessage(activity, new XDrawEntity(WhiteBoardManager.getDialogId(activity), urls,
						false, XDrawEntity.Type.image));
				handler.sendEmptyMessageDelayed(MSG_SEND_IMAGE, SEND_IMAGE_INTERVAL);
			}
			break;
		case MSG_SYNC_STATE:
			// The activity is cast to HttpCallback here, so an activity that does not implement it
			// fails at the first poll.
			WhiteBoardManager.getInstance(activity).checkDialogStatus(activity, (HttpCallback) activity);
			handler.sendEmptyMessageDelayed(MSG_SYNC_STATE, SYNC_STATE_INTERVAL);
			break;
		case MSG_RECONNECT_TIMEOUT:
			xmppControlInterface.exitWhiteBoard(6);
			break;
		case MSG_XMPP_MESSAGE:
			try {
				parseXmppMessage(msg.obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MSG_CONNECTION_CHANGED:
			ConnectionState state = (ConnectionState) msg.obj;
			// Reconnecting, ClosedOnError and ReconnectFailed count as lost; Reconnected and
			// Authenticated count as restored; other states are ignored.
			if (state == ConnectionState.Reconnecting || state == ConnectionState.ClosedOnError
					|| state == ConnectionState.ReconnectFailed) {
				setRetry(true);
			} else if (state == ConnectionState.Reconnected || state == ConnectionState.Authenticated) {
				setRetry(false);
			}
			break;
		}
	}

	/**
	 * Cancels every timer and detaches both Smack listeners; XMPP and connection messages already
	 * queued remain until onDestory removes them.
	 */
	private void stop() {
		handler.removeMessages(MSG_PING);
		handler.removeMessages(MSG_CALL_TIMEOUT);
		handler.removeMessages(MSG_SEND_IMAGE);
		handler.removeMessages(MSG_SYNC_STATE);
		handler.removeMessages(MSG_RECONNECT_TIMEOUT);
		Smack.getInstance().removeOnXmppMessageListener(this);
		Smack.getInstance().removeOnXmppConnectionChangedListener(this);
	}

	/**
	 * 挂断:通知对方后退出xmpp
	 */
	public void logout() {
		// Bye is sent before the listeners are removed and the XMPP session is logged out, while
		// the connection is still up.
		WhiteBoardManager.sendDialogMessage(activity, XDialogEntity.Action.bye);
		stop();
		Smack.getInstance().logout();
	}

	/**
	 * 该界面销毁前调用此方法
	 */
	public void onDestory() {
		stop();
		// Drops reposted callbacks that are still queued, so none is handled after the screen is
		// gone.
		handler.removeMessages(MSG_XMPP_MESSAGE);
		handler.removeMessages(MSG_CONNECTION_CHANGED);
		if (networkReceiver != null) {
			activity.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

	/**
	 * calling: waiting for accept; doing: call in progress; retry: connection lost, waiting to
	 * reconnect.
	 */
	public enum WhiteBoardStatus {
		calling, doing, retry
	}

	/**
	 * Screen-side operations this control triggers; exitWhiteBoard receives 4, 5 or 6 as the
	 * reason code.
	 */
	public interface XmppControlInterface {
		void setButtonEnable(boolean enable);

		void refreshStatus();

		void refreshTime();

		void showToast(int stringResId);

		void exitWhiteBoard(int type);

		boolean isImageSending();

		void showCameraPrompt();

		List<XUrlEntity> getImageUrls();

		void playMedia();

		void stopMedia();

		void refreshXmppUi(XEntity xEntity);

		void startRecord();
	}
}
