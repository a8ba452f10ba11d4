/*
 * Hosts the app's four-tab home screen and acts as a hub for app-wide broadcasts. onCreate sets
 * the theme and layout, registers with BroadcastManager, makes sure MessageService is running,
 * reads the launch extras, wires the four bottom buttons to the four TabHost tabs and starts
 * listening for call-state changes. Replies to version, token, login and school requests arrive
 * through notifyBroadcast as HttpResponse objects and are handled in broadcastHttp. Other
 * broadcast types either act here or are passed on to child views that registered through
 * addBroadcastView. The button tags, the mButtons order and the tab order share the same indices 0
 * to 3.
 */
package com.renrarix.scjy.ui.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.UndonePaperCountEntity;
import com.renrarix.scjy.data.entity.VersionEntity;
import com.renrarix.scjy.data.entity.gradezone.GZUnreadListEntity;
import com.renrarix.scjy.data.entity.onlinepay.UnpayCountEntity;
import com.renrarix.scjy.data.entity.sp.SpEntity;
import com.renrarix.scjy.http.request.CheckTokenRequest;
import com.renrarix.scjy.http.request.CheckVersionRequest;
import com.renrarix.scjy.http.response.CheckTokenResponse;
import com.renrarix.scjy.http.response.CheckVersionResponse;
import com.renrarix.scjy.http.response.LoginResponse;
import com.renrarix.scjy.http.response.gradezone.GetNoReadBlogCountResponse;
import com.renrarix.scjy.http.response.onlinepay.GetUnpayCountResponse;
import com.renrarix.scjy.http.response.sp.GetMySchoolResponse;
import com.renrarix.scjy.http.response.ssl.GetUndoPaperCountResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.service.DownloadService;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.account.LoginActivity;
import com.renrarix.scjy.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.scjy.ui.activity.application.sp.SPDetailsActivity;
import com.renrarix.scjy.ui.activity.application.sp.SPHomeActivity;
import com.renrarix.scjy.ui.activity.message.MessageActivity;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.android.SystemInfoUtil;
import com.renrarix.scjy.util.manager.BroadcastListener;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import util.base.LogUtil;

public class HomeActivity extends TabActivity implements BroadcastListener
{
	public static final int APP_SKIP_MY_SCHOOL = 1;
	
	/**
	 * Tab indices; they double as view tags and as positions in mButtons, so all three must stay
	 * in the same order.
	 */
	private static final int TAB_HOMEPAGE = 0;
	private static final int TAB_MESSAGE = 1;
	private static final int TAB_ADDRESSBOOK = 2;
	private static final int TAB_SETTING = 3;
	
	public static final String EXTRA_MSG_NOTIFICATION_TYPE = "extra_msg_notification_type";
	public static final String EXTRA_NOTIFICATION = "extra_notification";
	private BroadcastManager mBroadcastManager;
	/**
	 * Bottom buttons in tab order, filled by initViews; setSelectedButton uses the list position
	 * as the tab index.
	 */
	private List<View> mButtons = new ArrayList<>();
	/**
	 * Child listeners that receive broadcast types 1 and 2 through broadcastView.
	 */
	private Set<BroadcastListener> mBroadcastView = new HashSet<>();
	private String mMsgNotificationType;
	private boolean isNotification;
	public static String SHARE_IMAGE_URL="share_image_url";
	/**
	 * Set from the SHARE_IMAGE_URL extra by shareImage; while it is non-empty, the back key only
	 * shows a cancel toast.
	 */
	private String shareImageUrl = "";
	
	/**
	 * 应用跳转类型
	 */
	private int mAppSkipType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Runs before setContentView so the chosen style applies when the layout is inflated.
		setTheme(XxtUtil.isKindergarten(this) ? R.style.kindergartenTheme : R.style.defaultTheme);
		
		setContentView(R.layout.activity_home);
		
		initBroadcast();
		
		startService();

		// Must run before setIntents, which reads isNotification to pick the first tab.
		initData();
		
		// Must run before setIntents, because setSelectedButton walks mButtons and would select
		// nothing if the list were still empty.
		initViews();
		
		setIntents();
		
		refreshNewMessageCount();
		
		phoneStateListener();
		
		LogUtil.setDebug(true);
		
		// Skip type 1 comes from the extra_app_skip_type extra and makes XxtUtil open target 5
		// straight away.
		if (mAppSkipType == APP_SKIP_MY_SCHOOL)
		{
			XxtUtil.startActivity(this, 5);
		}
		
		// A message-notification type of "8" first checks the token, at most once a minute, and
		// then opens XxtUtil target 17.
		if ("8".equals(mMsgNotificationType))
		{
			checkToken();
			XxtUtil.startActivity(this, 17);
		}
		
		shareImage();
	}
	
	/**
	 * If the launch intent carries a share-image URL, shows it in a toast and opens
	 * AddressBookActivity with the same URL so a recipient can be picked.
	 */
	private void shareImage()
	{
		shareImageUrl = this.getIntent().getStringExtra(SHARE_IMAGE_URL);
		if(!StringUtil.isEmpty(shareImageUrl))
		{
			NormalUtil.showToast(this, shareImageUrl);
			Intent intent = new Intent(this, AddressBookActivity.class);
			intent.putExtra(AddressBookActivity.SHARE_IMAGE_URL, shareImageUrl);
			startActivity(intent);
		}
	}

	/**
	 * Starts MessageService only when it is not already running; otherwise it sends broadcast type
	 * 8 instead, so the running service is told rather than started twice.
	 */
	private void startService()
	{
		boolean isRunning = AppInfoUtil.isServiceRunning(this, "com.renrarix.scjy.service.MessageService");
		
		if (!isRunning)
		{
			Intent intent = new Intent(this, MessageService.class);

			startService(intent);
		}
		else
		{
			Intent in = new Intent(BroadcastManager.getFullAction(this, 8));
			
			sendBroadcast(in);
		}
	}
	
	/**
	 * Shows the total unread count from LastMessageSet on the message badge. For example, 3 shows
	 * "3", while 0 or less hides the badge but keeps its layout space.
	 */
	private void refreshNewMessageCount()
	{
		int count = LastMessageSet.getTotalNewMessageCount(this);
		
		TextView tv = (TextView)findViewById(R.id.tv_message_count);
		
		if (count > 0)
		{
			tv.setVisibility(View.VISIBLE);
			tv.setText(count + "");
		}
		else
		{
			tv.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onResume()
	{
		// Asks for version info on every resume. The reply comes back through broadcastHttp, where
		// the dialog is limited to once a day unless the update is type 1.
		checkVersion();

		// Reads the intent extras again, so the skip type, notification type and notification flag
		// follow the current intent.
		initData();
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the broadcast registration and then stops call-state updates with LISTEN_NONE,
		// so the listener no longer sends broadcasts for a destroyed activity.
		destoryBroadcast();
		
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephony.listen(listener, PhoneStateListener.LISTEN_NONE);
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed is not called, so the back key never closes this activity; it only
		// shows a toast when a share was pending.
		if(!StringUtil.isEmpty(shareImageUrl))
		{
			NormalUtil.showToast(this, com.renrarix.scjy.R.string.umeng_share_cancle);
		}
	}
	
	private void checkVersion()
	{
		final Class<VersionEntity> c = VersionEntity.class;
		final String token = GlobalManager.getToken(this);
		final CheckVersionRequest request = new CheckVersionRequest(c, token);
		// The true flag marks this as a home-screen check, which broadcastHttp reads with
		// isHomeCheck before it may show the dialog.
		final CheckVersionResponse response = new CheckVersionResponse(true);

		HttpManager.startRequest(this, request, response);
	}
	
	private void initBroadcast()
	{
		if (mBroadcastManager == null)
		{
			// Subscribes to broadcast types 3, 1, 2, 5, 6, 11 and 12; each is dispatched in
			// notifyBroadcast. The null check keeps a second call from registering twice.
			mBroadcastManager = new BroadcastManager(this, new int[] { 3, 1, 2, 5, 6, 11, 12 });
			
			mBroadcastManager.setBroadcastListener(this);
		}
	}
	
	private void destoryBroadcast()
	{
		if (mBroadcastManager != null)
		{
			mBroadcastManager.onDestory();
		}
	}
	
	@SuppressWarnings("unused")
	@Override
	public void notifyBroadcast(Message msg)
	{
		// Type 3 carries an HttpResponse in obj; 5 opens the login screen and closes this one; 6
		// refreshes the badge; 1 and 2 go to the child listeners; 11 closes this screen; 12 with
		// arg1 3 shows the download-in-progress toast.
		switch (msg.what)
		{
		case 3:
			HttpResponse response = (HttpResponse) msg.obj;
			broadcastHttp(response);
			break;
		
		case 5:
			Intent intent = new Intent(this, LoginActivity.class);
			
			startActivity(intent);
			
			finish();
			break;
		
		case 6:
			refreshNewMessageCount();
			break;
		
		case 1:
			broadcastView(msg);
			break;
		
		case 11:
			finish();
			break;
		
		case 2:
			broadcastView(msg);
			break;
		case 12:
			switch(msg.arg1)
			{
			case 3:
				NormalUtil.showToast(this, getString(R.string.download_doing));
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dispatches on the concrete response class. A branch acts only when the task has no error and
	 * the entity code is 0, except that a school request also reports failures.
	 */
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof CheckVersionResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				VersionEntity entity = (VersionEntity) response.getBaseEntity();
				
				if (entity.getCode() == 0)
				{
					// Stores the download URL whatever the update type, because
					// startDownloadNewApp later reads it for the DownloadService path.
					ShareManager.setDownloadAppUrl(this, entity.getValue());
					
					CheckVersionResponse checkVersionResponse = (CheckVersionResponse) response;

					if (checkVersionResponse.isHomeCheck())
					{
						if (entity.getUpdateType() != 0)
						{
							GlobalManager.setNewVersion(true);
						}
						
						// Uses 0 as the default, so with no stored time the gap always exceeds a
						// day. For example, if the last dialog was 10 hours ago, a type 2 update
						// is skipped, but a type 1 update is shown anyway because of the second
						// condition.
						long timestamp = ShareManager.getNewVersionTimestamp(this, 0);
						
						long curTimestamp = System.currentTimeMillis();
						
						if (curTimestamp - timestamp > 24 * 60 * 60 * 1000 || entity.getUpdateType() == 1)
						{
							// Records the time before showing the dialog, so the next home check
							// within 86,400,000 ms is suppressed.
							ShareManager.setNewVersionTimestamp(this, curTimestamp);
							
							showUpdateVersionDialog(entity);
						}
					}
				}
			}
		}
		else if (response instanceof GetUndoPaperCountResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				UndonePaperCountEntity entity = (UndonePaperCountEntity) response.getBaseEntity();
				
				if (entity.getCode() == 0)
				{
					int unDonePaperCount = entity.getUndonePaperCountEntity();
					
					String sn = GlobalManager.getSN(this);
					
					// The count is stored per user key returned by GlobalManager.getSN.
					ShareManager.setUnDonePaperCount(this, unDonePaperCount, sn);
				}
			}
		}
		else if (response instanceof GetUnpayCountResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				UnpayCountEntity entity = (UnpayCountEntity) response.getBaseEntity();
				
				if (entity.getCode() == 0)
				{
					
				}
			}
		}
		else if (response instanceof GetNoReadBlogCountResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				GZUnreadListEntity entity = (GZUnreadListEntity) response.getBaseEntity();
				
				if (entity.getCode() == 0)
				{
					
				}
			}
		}
		else if (response instanceof CheckTokenResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PersonEntity entity = (PersonEntity) response.getBaseEntity();
				
				if (entity.getCode() == 0)
				{
					// A successful check refreshes the login timestamp, which checkToken uses to
					// skip new requests for 60 seconds, and saves the returned feature flags. Any
					// non-zero code logs the user out.
					ShareManager.setLoginTimestamp(this, System.currentTimeMillis());
					ShareManager.setLoginFunList(this, entity.getFunList());
					ShareManager.setClientShowSetSMS(this, entity.isClientShowSetSMS());
					ShareManager.setShowPersonalAdd(this, entity.isShowPersonalAdd());
					ShareManager.setAllowSendVideoSms(this, entity.isClientSendVideoSms());
					ShareManager.setAllowSendAudioChat(this, entity.isClientSendAudioChat());
					ShareManager.setAllowSendVideoChat(this, entity.isClientSendVideoChat());
				}
				else
				{
					XxtUtil.doLogout(this);
				}
			}
		}
		else if (response instanceof LoginResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PersonEntity entity = (PersonEntity) response.getBaseEntity();
				
				if (entity.getCode() == 0)
				{
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
					
					// Clears notification id 1 and then restarts MessageService: it is stopped,
					// the badge is recounted, and startService runs it again.
					mNotificationManager.cancel(1);

					//重启服务
					Intent intent = new Intent(this, MessageService.class);
					
					stopService(intent);
					
					refreshNewMessageCount();
					
					startService();
				}
			}
		}
		else if (response instanceof GetMySchoolResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				SpEntity entity = (SpEntity) response.getBaseEntity();
				
				int code = entity.getCode();
				
				if (code == 0)
				{
					//进入应用首页
					if(entity.isFollow())
					{
						Intent intent = new Intent(this, SPHomeActivity.class);
						
						intent.putExtra("extra_sp", entity);
						
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(this, SPDetailsActivity.class);
						
						intent.putExtra("extra_sp", entity);
						
						startActivity(intent);
					}

				}
				else
				{
					showErrDialog(entity.getErrReason());
				}
			}
			else
			{
				// Unlike the other branches, a failed school request reports its task error
				// message to the user.
				NormalUtil.showToast(this, response.getTaskErrorMessage());
			}
		}
	}
	
	/**
	 * Update type 0 shows nothing. Type 1 builds a dialog that cannot be cancelled and has only a
	 * confirm button. Any other type is cancellable and also has a cancel button.
	 */
	private void showUpdateVersionDialog(VersionEntity data)
	{
		final int type = data.getUpdateType();

		if (type != 0)
		{
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (type == 1)
					{
						// For type 1, reflection sets the mShowing field declared on the dialog's
						// superclass to false; any exception is printed and the download step
						// still runs.
						try
						{
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							
							field.setAccessible(true);
							
							field.set(dialog, false);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					if (type != 0)
					{
						// On Wi-Fi the download starts at once; on any other network the user must
						// confirm again in showPromptDialog.
						if (SystemInfoUtil.isWifiNetWork(getBaseContext()) == true)
						{
							startDownloadNewApp(type);
						}
						else
						{
							showPromptDialog(type);
						}
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);

			builder.setTitle(R.string.more_check_update);
			builder.setMessage(data.getMemo());
			builder.setPositiveButton(R.string.confirm, listener);
			
			if (type == 1)
			{
				builder.setCancelable(false);
			}
			else
			{
				builder.setCancelable(true);
				builder.setNegativeButton(R.string.cancel, null);
			}

			builder.create().show();
		}
	}

	private void showPromptDialog(final int type)
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startDownloadNewApp(type);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);

		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.more_update_err);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm, listener);

		builder.create().show();
	}

	/**
	 * Type 1 hands over to DownloadAPPActivity. Any other type starts DownloadService in the
	 * background, using the URL stored from the last successful version reply.
	 */
	private void startDownloadNewApp(int type)
	{
		if (type == 1)
		{
			Intent intent = new Intent(HomeActivity.this, DownloadAPPActivity.class);
			startActivity(intent);

		} 
		else
		{
			Intent intent = new Intent(HomeActivity.this, DownloadService.class);
			intent.putExtra("url", ShareManager.getDownloadAppUrl(this));
			startService(intent);
		}
	}
	
	private void initData()
	{
		// Defaults: skip type 0, notification type null and notification flag false when the
		// extras are missing.
		mAppSkipType = this.getIntent().getIntExtra("extra_app_skip_type", 0);
		
		mMsgNotificationType = this.getIntent().getStringExtra(EXTRA_MSG_NOTIFICATION_TYPE);
		
		isNotification = this.getIntent().getBooleanExtra(EXTRA_NOTIFICATION, false);
	}
	
	private void initViews()
	{
		View v = findViewById(R.id.btn_homepage);
		
		v.setOnClickListener(mOnClickListener);
		// The tag is boxed as an Integer; the click handler reads it back with toString and
		// parseInt.
		v.setTag(TAB_HOMEPAGE);
		
		mButtons.add(v);
		
		v = findViewById(R.id.btn_message);
		
		v.setOnClickListener(mOnClickListener);
		v.setTag(TAB_MESSAGE);
		
		mButtons.add(v);
		
		v = findViewById(R.id.btn_addressbook);
		
		v.setOnClickListener(mOnClickListener);
		v.setTag(TAB_ADDRESSBOOK);
		
		mButtons.add(v);
		
		v = findViewById(R.id.btn_setting);
		
		v.setOnClickListener(mOnClickListener);
		v.setTag(TAB_SETTING);
		
		mButtons.add(v);
	}
	
	/**
	 * Limits token checks to one a minute, measured from the last successful check. A stored
	 * timestamp of 0 means the first call always sends a request.
	 */
	private void checkToken()
	{
		final long timestamp = ShareManager.getLoginTimestamp(this, 0);
		
		if (System.currentTimeMillis() - timestamp >= 60 * 1000)
		{
			final Class<PersonEntity> c = PersonEntity.class;
			final String token = GlobalManager.getToken(this);
			final CheckTokenRequest request = new CheckTokenRequest(c, token);
			final CheckTokenResponse response = new CheckTokenResponse();
			
			HttpManager.startRequest(this, request, response);
		}
	}
	
	/**
	 * Adds the tabs in the TAB_ constant order with empty tags and indicators; the visible tab bar
	 * is the custom buttons from initViews.
	 */
	private void setIntents()
	{
		TabHost tabHost = getTabHost();
		Intent intent1 = new Intent(this, HomePageActivity.class);
		tabHost.addTab(getTabSpec(tabHost, intent1, ""));

		Intent intent2 = new Intent(this, MessageActivity.class);
		tabHost.addTab(getTabSpec(tabHost, intent2, ""));

		Intent intent3 = new Intent(this, AddressBookActivity.class);
		tabHost.addTab(getTabSpec(tabHost, intent3, ""));

		Intent intent4 = new Intent(this, MoreActivity.class);
		tabHost.addTab(getTabSpec(tabHost, intent4, ""));
		
		if (isNotification)
		{
			// Opening from a notification starts on the message tab; any other launch starts on
			// the home page.
			tabHost.setCurrentTab(TAB_MESSAGE);
			setSelectedButton(TAB_MESSAGE);
		}
		else
		{
			tabHost.setCurrentTab(TAB_HOMEPAGE);
			setSelectedButton(TAB_HOMEPAGE);
		}
	}

	private TabHost.TabSpec getTabSpec(TabHost tabHost, Intent intent, String tag)
	{
		return tabHost.newTabSpec(tag).setIndicator(tag).setContent(intent);
	}

	/**
	 * Marks only the button at the given index as selected. An index outside 0 to 3 clears every
	 * button.
	 */
	private void setSelectedButton(int index)
	{
		for (int i = 0; i < mButtons.size(); i++)
		{
			View v = mButtons.get(i);
			
			v.setSelected(index == i);
		}
	}
	
	/**
	 * 电话状态监听，状态改变时发出广播通知
	 */
	private PhoneStateListener listener = new PhoneStateListener()
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			// All three call states are sent on as broadcast type 19, with the state in
			// "extra_arg1"; other state values are ignored.
			switch (state)
			{
			case TelephonyManager.CALL_STATE_IDLE:
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				Intent intent = new Intent(BroadcastManager.getFullAction(HomeActivity.this, 19));
				
				intent.putExtra("extra_arg1", state);

				sendBroadcast(intent);
				
				break;
			}
		}
	};
	
	/**
	 * 注册电话状态广播
	 */
	private void phoneStateListener()
	{
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Registered in onCreate and cancelled in onDestroy with the same listener instance.
		mTelephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_homepage:
			case R.id.btn_message:
			case R.id.btn_addressbook:
			case R.id.btn_setting:
				TabHost tabHost = getTabHost();
				int tab = tabHost.getCurrentTab();
				// Tag equals tab index, so this compares the tapped button with the current tab;
				// tapping the current tab does nothing, not even a token check.
				int tag = Integer.parseInt(v.getTag().toString());
				
				if (tab != tag)
				{
					tabHost.setCurrentTab(tag);

					setSelectedButton(tag);
					
					// Each real tab change also checks the token, subject to the one-minute limit.
					checkToken();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void showErrDialog(String content)
	{
		  AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		  builder.setTitle(R.string.prompt);
		  builder.setMessage(content);
		  builder.setNegativeButton(R.string.confirm, null);
		  builder.create().show();
	}
	
	/**
	 * Forwards the message to every registered child listener in HashSet order, which is not
	 * fixed. A listener must not add or remove listeners during this call, because the set's
	 * iterator would fail.
	 */
	protected void broadcastView(Message msg)
	{
		Iterator<BroadcastListener> iter = mBroadcastView.iterator();
		
		while (iter.hasNext())
		{
			BroadcastListener item = iter.next();
			
			item.notifyBroadcast(msg);
		}
	}
	
	/**
	 * Duplicate adds are ignored by the set, so one remove call always unregisters a listener.
	 */
	public void addBroadcastView(BroadcastListener listener)
	{
		mBroadcastView.add(listener);
	}
	
	public void removeBroadcastView(BroadcastListener listener)
	{
		mBroadcastView.remove(listener);
	}
}
