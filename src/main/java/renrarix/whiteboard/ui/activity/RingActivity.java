/*
 * Shows an incoming-call screen that turns the screen on over the lock screen, plays the default
 * ringtone, holds a wake lock and starts XMPP with the connection info passed in the intent.
 * Accepting is allowed only after a ping for this dialog arrives over XMPP. It then sends an HTTP
 * accept request and, on success, opens WhiteBoardActivity. Refusing, a 65-second timeout and a
 * remote bye each go through exitRing, which logs out, sends a bye with code 2, 1 or 5
 * respectively, and finishes. onPause and onResume release and restore the ringing state, and
 * onDestroy cancels pending timers and listeners.
 */
package renrarix.whiteboard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renrarix.scjy.R;

import renrarix.whiteboard.entity.DialogRequestEntity;
import renrarix.whiteboard.entity.WbHttpEntity;
import renrarix.whiteboard.entity.XDialogEntity;
import renrarix.whiteboard.entity.XEntity;
import renrarix.whiteboard.entity.XmppConnectionInfoEntity;
import renrarix.whiteboard.http.request.AcceptRequest;
import renrarix.whiteboard.http.response.AcceptResponse;
import renrarix.whiteboard.manager.WhiteBoardManager;
import renrarix.whiteboard.util.WbUtil;
import renrarix.whiteboard.xmpp.OnXmppMessageListener;
import renrarix.whiteboard.xmpp.Smack;

import java.io.IOException;

import org.json.JSONException;

import util.base.ApplicationUtil;
import util.base.AudioFocusMananger;
import util.base.LogUtil;
import util.base.MediaPlayerMachine;
import util.base.MobilePhoneUtil;
import util.base.WakeLockManager;
import util.http.HttpManager;
import util.http.HttpResponse;
import util.image.BitmapDecodeEntity;
import util.widget.DynamicImageView;
import util.widget.ToastUtil;

public class RingActivity extends WbBaseActivity implements OnXmppMessageListener
{
	private final static String TAG = "RingActivity";
	
	public static final String EXTRA_XMPP_CONNECTION_INFO = "extra_xmpp_connection_info";

	private static final int MSG_TIMEOUT = 1;
	private static final int MSG_BYE = 2;
	
	private XmppConnectionInfoEntity xmppConnectionInfoEntity;
	
	/**
	 * Set from receiveXmppMessage when a ping for this dialog arrives; until then the accept
	 * button only shows a toast.
	 */
	private boolean ping = false;
	
	/**
	 * Becomes true when the accept request succeeds, so onDestroy leaves audio focus held for the
	 * whiteboard screen.
	 */
	private boolean accept = false;

	protected void onCreate(Bundle savedInstanceState)
	{
		ApplicationUtil.setFullScreen(this);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.whiteboard_activity_ring);
		// initDatas must run before initViews, which reads the requester from
		// xmppConnectionInfoEntity; a missing extra makes initViews throw.
		initDatas();
		initViews();
		MobilePhoneUtil.disablePhoneScreen(this);
		try
		{
			// If an IOException is thrown here, the steps after it in this block are skipped. For
			// example, a failing playMedia leaves audio focus unrequested.
			WakeLockManager.acquireWakeLock(this, PowerManager.SCREEN_BRIGHT_WAKE_LOCK 
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE);
			MediaPlayerMachine.playMedia(this, MobilePhoneUtil.getSystemDefaultRingtonePath(this), true, null);
			AudioFocusMananger.requestAudioFocus(this);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		WhiteBoardManager.startXmpp(this, xmppConnectionInfoEntity);
		// The delay is 65 * 1000 = 65000 ms; if nobody answers by then, handleMessage calls
		// exitRing(1).
		handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 65 * 1000);
		Smack.getInstance().addOnXmppMessageListener(this);
	}
	
	private void initDatas()
	{
		xmppConnectionInfoEntity = (XmppConnectionInfoEntity)getIntent().getSerializableExtra(EXTRA_XMPP_CONNECTION_INFO);
	}
	
	private void initViews()
	{
		DynamicImageView avatar = (DynamicImageView)findViewById(R.id.div_avatar);
		avatar.setDefaultSrcResId(R.mipmap.whiteboard_ic_avatar180);
		avatar.setImageType(BitmapDecodeEntity.ImageType.CIRCLE);
		avatar.setScaleTypes(ImageView.ScaleType.CENTER_CROP);
		String icon = xmppConnectionInfoEntity.getRequester().getAvatar();
		LogUtil.e("avatar", "" + icon);
		avatar.requestImage(icon, WbUtil.getImagePath(this));
		
		AppCompatTextView name = (AppCompatTextView)findViewById(R.id.tv_name);
		name.setText(xmppConnectionInfoEntity.getRequester().getName());
		
		View v = findViewById(R.id.btn_accept);
		v.setOnClickListener(onClickListener);
		v = findViewById(R.id.btn_refuse);
		v.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			int id = view.getId();
			if (id == R.id.btn_accept)
			{
				if (!ping)
				{
					ToastUtil.showToast(RingActivity.this, R.string.whiteboard_ping);
				}
				else
				{
					showLoadingView();
					// 请求接受
					DialogRequestEntity inviteRequestEntity = new DialogRequestEntity("accept",
							xmppConnectionInfoEntity.getRequester(),
							xmppConnectionInfoEntity.getResponser(),
							xmppConnectionInfoEntity.getDialogId());
					AcceptRequest request = new AcceptRequest(RingActivity.this, inviteRequestEntity);
					AcceptResponse response = new AcceptResponse(WbHttpEntity.class, RingActivity.this);
					HttpManager.startRequest(RingActivity.this, request, response, RingActivity.this);
				}
			}
			else if (id == R.id.btn_refuse)
			{
				exitRing(2);
			}
		};
	};
	
	@Override
	protected String getHttpCallbackTag()
	{
		return TAG;
	}
	
	/**
	 * onPause undoes what onResume sets up: screen flag, ringtone playback and wake lock.
	 */
	protected void onPause()
	{
		super.onPause();
		MobilePhoneUtil.enablePhoneScreen(this);
		MediaPlayerMachine.pauseMedia();
		WakeLockManager.releaseWakeLock();
	}
	
	protected void onResume()
	{
		super.onResume();
		MobilePhoneUtil.disablePhoneScreen(this);
		MediaPlayerMachine.resumeMedia();
		WakeLockManager.acquireWakeLock(this, PowerManager.SCREEN_BRIGHT_WAKE_LOCK 
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE);
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		// Pending timeout and bye messages are removed so that exitRing cannot run after the
		// activity is gone.
		handler.removeMessages(MSG_TIMEOUT);
		handler.removeMessages(MSG_BYE);
		MobilePhoneUtil.enablePhoneScreen(this);
		MediaPlayerMachine.stopMedia();
		if (!accept)
		{
			AudioFocusMananger.abandonAudioFocus(this);
		}
		WakeLockManager.releaseWakeLock();
		Smack.getInstance().removeOnXmppMessageListener(this);
	}
	
	/**
	 * Back does nothing, so the call can only end by accept, refuse, timeout or bye.
	 */
	@Override
	public void onBackPressed()
	{
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		case MSG_TIMEOUT:
			exitRing(1);
			break;
			
		case MSG_BYE:
			exitRing(5);
			ToastUtil.showToast(this, R.string.whiteboard_ring_bye);
			break;
		}
	}
	
	@Override
	protected void onHttpSuccess(HttpResponse response)
	{
		if (response instanceof AcceptResponse)
		{
			// The flag is set before finish so that onDestroy skips abandoning audio focus.
			accept = true;
			Intent intent = new Intent(this, WhiteBoardActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void receiveXmppMessage(Smack smack, String userJID, String xmppMessage)
	{
		try
		{
			// Messages for other dialogs are ignored; a JSONException from parsing is printed and
			// the message dropped.
			if (WhiteBoardManager.checkDialogId(this, XEntity.getDialogId(xmppMessage)))
			{
				XEntity.Event event = XEntity.getEvent(xmppMessage);
				if (event == XEntity.Event.dialog)
				{
					XDialogEntity xDialogEntity = new XDialogEntity();
					xDialogEntity.parseEntity(xmppMessage);
					if (xDialogEntity.getAction() == XDialogEntity.Action.ping)
					{
						ping = true;
					}
					else if (xDialogEntity.getAction() == XDialogEntity.Action.bye)
					{
						// The bye goes through the handler, so exitRing and the toast run in
						// handleMessage instead of in this listener callback.
						handler.sendEmptyMessage(MSG_BYE);
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs out of XMPP, asks WhiteBoardManager to send a bye with the given code (1 timeout, 2
	 * refuse, 5 remote bye) and closes the screen.
	 */
	private void exitRing(int code)
	{
		Smack.getInstance().logout();
		WhiteBoardManager.getInstance(this).requestBye(code);
		finish();
	}
}
