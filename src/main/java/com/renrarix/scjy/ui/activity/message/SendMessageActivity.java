/*
 * Runs a conversation screen for the party described by the SendEntity in the starting intent. It
 * shows local history in pages of 10, fetches new messages from the server, and sends text,
 * recorded audio, recorded video and compressed photos. Each outgoing message is first stored in
 * MessageSet and appended to mMessages. It is then registered in the static mSendMessages map
 * under its client batch number, and broadcastHttp later matches the server response back to that
 * entity and updates its batch number and status so the adapter redraws it. Deletions are tracked
 * the same way through mDeleteMessages, and scrolling, history paging and post-compression sending
 * are queued to handleMessage.
 */
package com.renrarix.scjy.ui.activity.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.asynctask.CompressImageTask;
import com.renrarix.scjy.asynctask.UpdateLastMessageTask;
import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.database.message.MessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.MessageListEntity;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.data.entity.chat.ChatEntity;
import com.renrarix.scjy.http.request.DeleteMessageRequest;
import com.renrarix.scjy.http.request.MessageRequest;
import com.renrarix.scjy.http.request.SendMediaMessageRequest;
import com.renrarix.scjy.http.request.SendMessageRequest;
import com.renrarix.scjy.http.request.chat.StartVideoCallRequest;
import com.renrarix.scjy.http.request.chat.StartVoiceCallRequest;
import com.renrarix.scjy.http.response.DeleteMessageResponse;
import com.renrarix.scjy.http.response.MessageResponse;
import com.renrarix.scjy.http.response.SendMediaMessageResponse;
import com.renrarix.scjy.http.response.SendMessageResponse;
import com.renrarix.scjy.http.response.chat.StartVideoCallResponse;
import com.renrarix.scjy.http.response.chat.StartVoiceCallResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.RecordManager;
import com.renrarix.scjy.manager.RecordVideoManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.chat.VideoChatActivity;
import com.renrarix.scjy.ui.activity.chat.VoiceChatActivity;
import com.renrarix.scjy.ui.adapter.PersonalMessageAdapter;
import com.renrarix.scjy.ui.adapter.SendPersonAdapter;
import com.renrarix.scjy.util.android.ComponentInteractive;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.android.SystemInfoUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.manager.MediaPlayerMachine;
import com.renrarix.scjy.util.network.downloads.image.ImageManager;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.AlbumActivity;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.umeng.UmShareManager;
import com.umeng.socialize.UMShareAPI;

import renrarix.whiteboard.entity.WhiteBoardRequestEntity;
import renrarix.whiteboard.manager.WhiteBoardManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息发送界面
 */
public class SendMessageActivity extends BaseActivity implements RecordManager.RecordCallBack,RecordVideoManager.VideoRecordCallBack
{
	private static final String TAG = "SendMessageActivity";
	/**
	 * Intent extra key for the SendEntity read in initDatas; the screen cannot start without it,
	 * because initDatas dereferences it at once.
	 */
	public static final String EXTRA_SENDS = "extra_sends";
	/**
	 * Result extra key read from the album screen's result data in onActivityResult.
	 */
	public static final String EXTRA_PATH = "extra_path";
	/**
	 * Request codes that tell camera results from album results in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PHOTOES = 2;
	
	/**
	 * Message codes dispatched in handleMessage.
	 */
	private static final int MSG_LOAD_HISTORY = 1;
	private static final int MSG_MOVE_TO_POSITION = 2;
	private static final int MSG_SHOW_OR_HIDDEN_PHOTOS_LAYOUT = 3;
	private static final int MSG_REFRESH_COMPRESS_IMAGE = 4;
	
	/**
	 * Values of mChatType set by the call buttons; startChat does nothing for any other value,
	 * including the initial 0.
	 */
	private static final int CHAT_TYPE_VOICE = 1;
	private static final int CHAT_TYPE_VIDEO = 2;
	
	//判断外部分享的图片是否存在，如果存在就分享图片
	public static String MESSAGE_SHARE_IMAGE_URL = "message_share_image_url";
	/**
	 * Image path taken from the MESSAGE_SHARE_IMAGE_URL extra; when it is non-empty, a
	 * share-success toast follows each media-send response for this conversation.
	 */
	private String shareImageUrl = "";
	
	private ListView mLvMessage;
	/**
	 * List header shown only while the last history page was full; while it is visible, scrolling
	 * triggers the next page load.
	 */
	private View mHeader;
	private PersonalMessageAdapter mPersonalMessageAdapter;
	private SendPersonAdapter mSendPersonAdapter;
	private PopupWindow mPopupWindow;
	private SendEntity mSendEntity;
	/**
	 * Messages in display order, oldest first: older pages are prepended and new or sent ones
	 * appended. The adapter is given this same list.
	 */
	private List<MessageEntity> mMessages = new ArrayList<MessageEntity>();
	
	private RecordManager mRecordManager;
	private RecordVideoManager mRecordVideoManager;
	
	/**
	 * Total unread count seen on the previous broadcastLastMessageChanged call; a rise above it
	 * plays the notification sound.
	 */
	private int mInitialUnReadCount;	//初始未读消息数量
	private String mTextString = "";
	/**
	 * True until the first broadcastLastMessageChanged call, so the count already present on entry
	 * never plays a sound.
	 */
	private boolean mFirstEnter = true;
	/**
	 * Set by the photo button just before selectPhoto unchecks the voice box, so onCheckedChanged
	 * takes the stash-and-hide branch instead of restoring text and showing the keyboard; that
	 * branch resets it to false.
	 */
	private boolean mSelectPhoto;
	
	/**
	 * Static, so shared by all instances of this screen and kept after it closes. Keys are client
	 * batch numbers (creation milliseconds); values are the entities drawn in the list, which
	 * response handlers update in place. Two messages created in the same millisecond share one
	 * key.
	 */
	private static Map<Long,MessageEntity> mSendMessages = new HashMap<Long,MessageEntity>();
	private static Map<Long,MessageEntity> mDeleteMessages = new HashMap<Long,MessageEntity>();
	
	/**
	 * Set in initDatas; when false both call buttons stay hidden.
	 */
	private boolean mAllowChat;
	private int mChatType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		
		uMShareManager = new UmShareManager(this);
		
		// The server fetch starts first; its result comes back later through broadcastHttp as a
		// MessageResponse.
		requestMessage();
		// initDatas must run before reloadAvatar, initViews and refreshViews, which all read
		// mSendEntity; initViews must precede refreshViews, which uses mHeader, the adapter and
		// the list view.
		initDatas();
		reloadAvatar();
		initViews();
		
		
		
		// Both record managers get this activity, whose sendRecord and sendVideoRecord receive the
		// finished recordings.
		mRecordManager = new RecordManager(this);
		mRecordVideoManager = new RecordVideoManager(this);
		
		refreshViews();
		
		// Runs after refreshViews, so a shared image is appended below the loaded history.
		shareImage();
		
		
	}

	private void shareImage() {
		
		 // When the extra is present, the image goes through the same compress-and-send path as a
		 // camera photo.
		 Intent intent = getIntent();
		 shareImageUrl = intent.getStringExtra(MESSAGE_SHARE_IMAGE_URL);			     
		    if (!StringUtil.isEmpty(shareImageUrl)) 
		    {
		    	NormalUtil.showToast(this, shareImageUrl+TAG);
		    	//分享的时候，压缩图片。
				preCompressImage(shareImageUrl);
		    	
		    }
		
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// The global media player is paused and resumed with the screen, so audio stops while it
		// is hidden.
		MediaPlayerMachine.pauseMedia();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		MediaPlayerMachine.resumeMedia();
		
		// Entering or returning to the screen zeroes this conversation's unread count and
		// broadcasts so the last-message list refreshes.
		clearUnreadCount(true);
	}
	
	@Override
	protected void onDestroy()
	{
		// Stopped before super.onDestroy so playback does not continue once the screen closes.
		MediaPlayerMachine.stopMedia();
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back closes the first shown panel in the order video recorder, audition panel, photo
		// panel; the audition case also stops playback. Only when none is shown does the screen
		// finish with RESULT_OK.
		View view = findViewById(R.id.rl_video);
		if(view.isShown())
		{
			mRecordVideoManager.goneRecord();
		}
		else
		{
			view = findViewById(R.id.rl_audition);
			if(view.isShown())
			{
				view.setVisibility(View.GONE);
				MediaPlayerMachine.stopMedia();
			}
			else
			{
				view = findViewById(R.id.rl_select_photo);
				if(view.isShown())
				{
					view.setVisibility(View.GONE);
				}
				else
				{
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
	
	
	/**
	 * 清空未读消息
	 * 
	 * @param needSendBroadcast 是否需要发送广播给LastMsg界面，刷新完界面，如果false说明不发，发了就刷新
	 */
	private void clearUnreadCount(boolean needSendBroadcast)
	{
		// mPause is inherited; the stored count is cleared only while the screen is in the
		// foreground, but the broadcast is still sent when requested.
		if(!mPause)
		{
			//进界面清空
			LastMessageSet.clearUnreadCount(mBaseActivity, mSendEntity.getSNs());
		}
		
		if (needSendBroadcast) {
			// The action string comes from BroadcastManager for index 6.
			Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, 6));
			sendBroadcast(intent);
		}
	}
	@Override
	protected void broadWhiteboardFinish() {
		// When the whiteboard finishes, new messages are fetched again.
		requestMessage();
	}
	/**
	 * 请求收消息
	 */
	private void requestMessage()
	{
		// The flag on MessageService is set before the request starts.
		MessageService.mMsgRequesting = true;
		MessageRequest request = new MessageRequest(MessageListEntity.class, this);
		MessageResponse response = new MessageResponse();
		
		HttpManager.startRequest(this, request, response);
	}
	
	/**
	 * 初始化
	 */
	private void initDatas()
	{
		mSendEntity = (SendEntity) getIntent().getSerializableExtra(EXTRA_SENDS);
		// Takes the characters at indexes 5 and 6 of the trimmed SN string, so an SN shorter than
		// 7 characters after trimming throws StringIndexOutOfBoundsException. Example: "01" or
		// "02" there with a name list holding no comma enables calls; "03", or names "A,B", leaves
		// mAllowChat false.
		String sendSn =mSendEntity.getSNs().trim().substring(5, 7);
		if( ( "01".equals(sendSn) || "02".equals(sendSn) ) &&  !mSendEntity.getNames().contains(",") )
		{
			mAllowChat = true;
		}
	}
	
	private void reloadAvatar()
	{
		// Requests the partner's avatar as a round image with reload set on the task.
		String url = XxtUtil.getAvatarUrl(mBaseActivity, mSendEntity.getSNs(),true);
		ImageTask task = new ImageTask(url);
		task.setReload(true);
		task.setImageType(ImageTask.ImageType.ROUND);
		ImageManager.requestImage(mBaseActivity, task);
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews()
	{
		TextView tv = (TextView) findViewById(R.id.tv_title);
		// The title shows the raw names string; clicking it opens the recipient popup when the
		// string holds two or more comma-separated names.
		tv.setText(mSendEntity.getNames());
		tv.setOnClickListener(mOnClickListener);
		
		View view = findViewById(R.id.btn_back);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.btn_send);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.ib_select_photo);
		view.setOnClickListener(mOnClickListener);
		
		
		view = findViewById(R.id.btn_camera);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.btn_video);
		// The video message button appears only when ShareManager allows it.
		int visible = ShareManager.allowSendVideoSms(mBaseActivity, true)?View.VISIBLE:View.GONE;
		view.setVisibility(visible);
		
		view.setOnClickListener(mOnClickListener);
				
		view = findViewById(R.id.btn_video_shutup);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.btn_photoes);
		view.setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_whiteboard).setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.btn_voice_chat);
		// Voice chat needs both the ShareManager permission and mAllowChat; the second check
		// overrides the first.
		visible = ShareManager.allowSendAudioChat(mBaseActivity, true)?View.VISIBLE:View.GONE;
		view.setVisibility(visible);
		if (!mAllowChat) 
		{
			view.setVisibility(View.GONE);
		}
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.btn_video_chat);
		visible = ShareManager.allowSendVideoChat(mBaseActivity, true)?View.VISIBLE:View.GONE;
		view.setVisibility(visible);
		if (!mAllowChat) 
		{
			view.setVisibility(View.GONE);
		}
		view.setOnClickListener(mOnClickListener);
		
		
		EditText et = (EditText) findViewById(R.id.et_content);
		// Touching the input hides the photo panel and scrolls to the bottom; text changes switch
		// between the send and photo buttons.
		et.setOnTouchListener(mOnTouchListener);
		et.addTextChangedListener(mTextWatcher);
		et.requestFocus();
		
		CheckBox cb = (CheckBox) findViewById(R.id.cb_voice);
		cb.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mLvMessage = (ListView) findViewById(R.id.lv_message);
		// The header is added before setAdapter and occupies list position 0, which is why
		// refreshViews offsets its selection by one.
		mHeader = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mLvMessage.addHeaderView(mHeader);
		mLvMessage.setOnScrollListener(mOnScrollListener);
		// Any touch on the list hides the keyboard and the photo panel; returning false lets the
		// list still scroll and handle item touches.
		mLvMessage.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View touchedView, MotionEvent event)
			{
				EditText et = (EditText) findViewById(R.id.et_content);
				NormalUtil.hideSoftInput(mBaseActivity, et);
				
				findViewById(R.id.rl_select_photo).setVisibility(View.GONE);
				return false;
			}
		});
		
	    
		mPersonalMessageAdapter = new PersonalMessageAdapter(mBaseActivity);
		mPersonalMessageAdapter.setUmShareManager(uMShareManager);
		mPersonalMessageAdapter.setMessages(mMessages);
		mPersonalMessageAdapter.setOnMessageOpertionListener(mOnMessageOpertionListener);
		mLvMessage.setAdapter(mPersonalMessageAdapter);
		
		initPopWindow();
	}
	private UmShareManager uMShareManager;
	/**
	 * 初始化多人
	 */
	private void initPopWindow()
	{
		// Popup that lists recipient names, full screen width and size250 tall.
		mPopupWindow = new PopupWindow(mBaseActivity);
		int width = NormalUtil.getScreenWidth(mBaseActivity);
		int height = getResources().getDimensionPixelSize(R.dimen.size250);
		ListView lv = new ListView(mBaseActivity);
		lv.setLayoutParams(new ViewGroup.LayoutParams(width,height));
		lv.setScrollbarFadingEnabled(false);
		lv.setDividerHeight(0);
		
		mSendPersonAdapter = new SendPersonAdapter(mBaseActivity);
		lv.setAdapter(mSendPersonAdapter);
		
		mPopupWindow.setContentView(lv);
		// A background drawable is set so that outside touches, enabled below, dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
	}
	
	/**
	 * 刷新界面
	 */
	private void refreshViews()
	{
		// Long.MAX_VALUE marks "no oldest message yet" on the first load; after that the batch
		// number of the first (oldest shown) message is passed.
		long batchNumber = Long.MAX_VALUE;
		if(mMessages.size() > 0)
		{
			batchNumber = mMessages.get(0).getBatchNumber();
		}
		
		// Loads up to 10 stored messages for this conversation relative to that batch number.
		List<MessageEntity> msgs = MessageSet.getMessageEntitys(mBaseActivity, mSendEntity.getSNs(), batchNumber, 10);
		for(MessageEntity messageEntity : msgs)
		{
			// A pending send or delete whose batch number matches a loaded entity is rebound to
			// that new instance, so later responses update the object the adapter actually draws.
			if(mSendMessages.containsKey(messageEntity.getBatchNumber()))
			{
				mSendMessages.put(messageEntity.getBatchNumber(), messageEntity);
			}
			if(mDeleteMessages.containsKey(messageEntity.getBatchNumber()))
			{
				mDeleteMessages.put(messageEntity.getBatchNumber(),messageEntity); 
			}
		}
		
		// A full page of 10 keeps the header visible, so scrolling to it loads again; a shorter
		// page hides it and paging stops.
		if(msgs.size() >= 10)
		{
			mHeader.setVisibility(View.VISIBLE);
		}
		else
		{
			mHeader.setVisibility(View.GONE);
		}
		
		mMessages.addAll(0, msgs);
		mPersonalMessageAdapter.notifyDataSetChanged();
		// After n messages are prepended, position 0 is the header and the message that was first
		// before sits at n+1. Example: 10 loaded gives selection 11, offset by the header height,
		// so the view stays on the message the user was reading.
		mLvMessage.setSelectionFromTop(msgs.size() + 1, mHeader.getHeight());
	}
	
	/**
	 * 广播LastMessageChanged
	 */
	@Override
	protected void broadcastLastMessageChanged(boolean moveToFirst)
	{
		//发广播刷新列表
		clearUnreadCount(false);
		
		// Total unread count across all conversations, read after this conversation's count has
		// been cleared.
		int count = LastMessageSet.getTotalNewMessageCount(this);
		
		if(count > 0)
		{
			// The sound plays only on later calls and only when the total rose. Example: previous
			// 3 and now 5 plays a sound and shows 5; previous 5 and now 5 shows 5 silently.
			if(!mFirstEnter && mInitialUnReadCount < count)
			{
				NotificationManager notificationManager = (NotificationManager) mBaseActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				
				//默认通知提示音
				Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				
				Notification noti = new NotificationCompat.Builder(mBaseActivity).setSound(ringUri).build();
				notificationManager.notify(1, noti);
			}
			
			TextView tvCount = (TextView) findViewById(R.id.tv_message_count);
			tvCount.setVisibility(View.VISIBLE);
			
			// Above 99 the fixed long string replaces the number; 120, for example, is not shown
			// as digits.
			if(count > 99)
			{
				tvCount.setText(getString(R.string.send_message_message_count_long));
			}
			else
			{
				tvCount.setText(getString(R.string.send_message_message_count,"" + count));
			}
		}
		
		mFirstEnter = false;

		// Stored every time, so the next comparison is against the latest total.
		mInitialUnReadCount = count;
	}
	
	/**
	 * 广播发送消息状态刷新
	 * 
	 * @param msg
	 */
	@Override
	protected void broadcastRefreshSendMsg(MessageEntity msg)
	{
		// Only a message whose sender or receiver is this conversation's SN is appended.
		if(mSendEntity.getSNs().equals(msg.getSenderSN()) || mSendEntity.getSNs().equals(msg.getRecObject()))
		{
			mMessages.add(msg);
			mPersonalMessageAdapter.notifyDataSetChanged();

			moveToPosition(mMessages.size(), 100);
		}
	}
	
	/**
	 * 消息滑动到最底部
	 * 
	 * @param position	当前消息总数
	 */
	private void moveToPosition(int position, long delayTime)
	{
		// Posted with a delay so the list lays out new rows before the selection moves; arg1
		// carries the target position.
		Message msg = new Message();
		msg.what = MSG_MOVE_TO_POSITION;
		msg.arg1 = position;
		
		mHandler.sendMessageDelayed(msg, delayTime);
	}
	
	/*--------------------------------------------------------
	 * 发文本
	 */
	
	/**
	 * 发消息
	 */
	private void sendTextMessage()
	{
		EditText et = (EditText) findViewById(R.id.et_content);
		// The field is cleared before the emptiness check, so whitespace-only input is discarded
		// with a toast.
		String content = et.getText().toString().trim();
		et.setText("");
		
		if(StringUtil.isEmpty(content))
		{
			NormalUtil.showToast(mBaseActivity, R.string.send_message_empty_prompt);
		}
		else
		{
			MessageEntity msg = initSendMessage();
			msg.setSmsContent(content);

			addSendMessage(msg);
			
			sendTextMessage(msg, false);
		}
	}
	
	/**
	 * 发文本消息
	 * 
	 * @param msg	待发消息
	 * @param resend 是否重发
	 */
	private void sendTextMessage(MessageEntity msg, boolean resend)
	{
		// Registered under its client batch number before sending so broadcastHttp can find it; a
		// resend registers the same entity again.
		mSendMessages.put(msg.getBatchNumber(), msg);
		
		SendMessageRequest request = new SendMessageRequest(MessageResultEntity.class, GlobalManager.getToken(mBaseActivity), msg, resend);
		
		msg.setTryCount(0);
		
		SendMessageResponse response = new SendMessageResponse(msg);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * 初始化发送的消息
	 * 
	 * @return
	 */
	private MessageEntity initSendMessage()
	{
		MessageEntity msg = new MessageEntity();
		msg.setAccountSn(GlobalManager.getSN(mBaseActivity));
		// The current time in milliseconds is the client batch number and the mSendMessages key
		// until the server's number replaces it.
		msg.setBatchNumber(System.currentTimeMillis());
		msg.setSenderSN(GlobalManager.getSN(mBaseActivity));
		msg.setRecObject(mSendEntity.getSNs());
		msg.setRecObjectName(mSendEntity.getNames());
		return msg;
	}
	
	/**
	 * 待发消息存入数据库并加入列表
	 * 
	 * @param msg
	 */
	private void addSendMessage(MessageEntity msg)
	{
		// The message is stored and shown before any network call, so a failed send stays visible
		// with its status for resending.
		MessageSet.insertMessage(mBaseActivity, msg);
		
		updateLastMessages(msg);
		
		mMessages.add(msg);
		mPersonalMessageAdapter.notifyDataSetChanged();
		
		moveToPosition(mMessages.size(), 100);
	}
	/**
	 * 更新上一条消息
	 * 
	 * @param message
	 */
	private void updateLastMessages(MessageEntity message)
	{
		UpdateLastMessageTask task = new UpdateLastMessageTask(mBaseActivity,message);
		task.start();
	}
	
	
	/**
	 * 删除消息
	 * 
	 * @param deleteAll 是否删除全部
	 * @param msg 待删除消息，删除全部传null
	 * @param batchNumber 待删除消息ID，删除全部传0
	 * @param sn 会话对象
	 */
	private void requestDeleteMessage(boolean deleteAll, MessageEntity msg, long batchNumber, String sn)
	{
		// The loading view stays until the DeleteMessageResponse branch of broadcastHttp dismisses
		// it.
		showLoadingView();
		
		DeleteMessageRequest request = new DeleteMessageRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), batchNumber, sn);
		
		DeleteMessageResponse response = new DeleteMessageResponse(deleteAll, sn);
		
		response.setMessageEntity(msg);
		
		if(msg != null)
		{
			// Tracked by batch number so the response handler removes the exact list instance;
			// delete-all passes null and is not tracked.
			mDeleteMessages.put(msg.getBatchNumber(), msg);
		}
		
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/*------------------------------------------------
	 * 打开照片选项
	 */
	
	private void selectPhoto()
	{
		// Unchecking fires onCheckedChanged only if the box was checked; with mSelectPhoto set,
		// that listener hides the keyboard rather than showing it.
		CheckBox cb = (CheckBox) findViewById(R.id.cb_voice);
		cb.setChecked(false);
		
		View v = findViewById(R.id.et_content);
		NormalUtil.hideSoftInput(mBaseActivity, v);
		
		// Toggled through the handler, so it runs after the current click handling returns.
		mHandler.sendEmptyMessage(MSG_SHOW_OR_HIDDEN_PHOTOS_LAYOUT);
		
		moveToPosition(mMessages.size(), 0);
	}
	
	/**
	 * 打开或隐藏选择照片布局
	 */
	private void showOrHiddingPhotoLayout()
	{
		View v = findViewById(R.id.rl_select_photo);
		// Flips GONE to VISIBLE and any other state to GONE.
		v.setVisibility(v.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 压缩图片
	 * 
	 * @param path	照片路径
	 */
	private void preCompressImage(String path)
	{
		if(!StringUtil.isEmpty(path))
		{
			// A null or empty path does nothing. The message is shown with the original path, then
			// compressed by a CompressImageTask that carries the entity as its object.
			findViewById(R.id.rl_select_photo).setVisibility(View.GONE);
			
			MessageEntity msg = initSendMessage();
			msg.setMsgType(2);
			msg.setFilePath(path);
			
			addSendMessage(msg);
			
			// Registered so the MSG_REFRESH_COMPRESS_IMAGE case can find it by batch number after
			// compression; that case removes it and sendMediaMessage adds it back.
			mSendMessages.put(msg.getBatchNumber(), msg);
			
			CompressImageTask task = new CompressImageTask(this, new String[]{path});
			task.setObject(msg);
			task.setOnCompressCompleteListener(mOnCompressCompleteListener);
			task.start();
		}
	}
	
	
	/*---------------------------------------------------
	 * 录音回调接口，发送录音
	 */
	
	@Override
	public void sendRecord(String filename, int during)
	{
		MessageEntity msg = initSendMessage();
		msg.setMsgType(4);
		msg.setFilePath(filename);
		msg.setFileType("mp3");
		
		File file = new File(filename);
		// File.length() gives 0 when the file does not exist.
		msg.setMsLength(file.length());
		msg.setDuring(during);
		
		addSendMessage(msg);
		
		sendMediaMessage(msg, false);
	}
	
	/**
	 * 发消息
	 * 
	 * @param msg	待发消息
	 * @param resend 是否重发
	 */
	private void sendMediaMessage(MessageEntity msg, boolean resend)
	{
		mSendMessages.put(msg.getBatchNumber(), msg);
		
		msg.setTryCount(0);
		
		SendMediaMessageRequest request = new SendMediaMessageRequest(MessageResultEntity.class, GlobalManager.getToken(mBaseActivity), msg, resend);
		
		SendMediaMessageResponse response = new SendMediaMessageResponse(msg);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * 开启聊天
	 */
	private void startChat()
	{
		// Voice and video differ only in request and response types; both pass the partner SN, the
		// current time as a string and the user's real name, and show the loading view until
		// broadcastHttp handles the response.
		if(mChatType == CHAT_TYPE_VOICE)
		{
			showLoadingView();
			
			StartVoiceCallRequest request = new StartVoiceCallRequest(ChatEntity.class, GlobalManager.getToken(mBaseActivity),
					mSendEntity.getSNs(), String.valueOf(System.currentTimeMillis()), GlobalManager.getRealName(mBaseActivity));
			
			StartVoiceCallResponse response = new StartVoiceCallResponse();
			
			HttpManager.startRequest(mBaseActivity, request, response);
		}
		else if(mChatType == CHAT_TYPE_VIDEO)
		{
			showLoadingView();
			
			StartVideoCallRequest request = new StartVideoCallRequest(ChatEntity.class, GlobalManager.getToken(mBaseActivity),
					mSendEntity.getSNs(), String.valueOf(System.currentTimeMillis()), GlobalManager.getRealName(mBaseActivity));
			
			StartVideoCallResponse response = new StartVideoCallResponse();
			
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only OK results are handled, including the forwarding to UMShareAPI below.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
			//相机拍照完毕
			case REQUEST_CAMERA:
				// The camera wrote to the path ShareManager provides, so no result data is read.
				String path = ShareManager.getCameraPhotoPath(mBaseActivity);
				preCompressImage(path);
				break;
			
			//选择照片完毕
			case REQUEST_PHOTOES:
				path = data.getStringExtra(SendMessageActivity.EXTRA_PATH);
				if(!StringUtil.isEmpty(path))
				{
					// Drops the last character of the returned string before compressing; the
					// album was asked for one picture through extra_count 1.
					path = path.substring(0,path.length() - 1);
				}
				preCompressImage(path);

				break;
			default:
				break;
			}
			
			//回调分享的信息
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Each branch filters on this conversation's SN, because responses for other conversations
		// arrive through the same broadcast.
		if(response instanceof SendMessageResponse)
		{
			SendMessageResponse sendMessageResponse = (SendMessageResponse) response;
			
			MessageEntity msg = sendMessageResponse.getMessageEntity();
			if(msg.getRecObject().equals(mSendEntity.getSNs()))
			{
				if((response.getTaskError() == AsyncTask.TaskError.NONE))
				{
					// The pending entry is looked up by the response's batch number and, if found,
					// takes batch number and status from the response's entity; on a task error it
					// stays in the map.
					MessageEntity message = mSendMessages.remove(sendMessageResponse.getBatchNumber());
					
					if(message != null)
					{
						message.setBatchNumber(msg.getBatchNumber());
						message.setMsgStatus(msg.getMsgStatus());
					}
					
					mPersonalMessageAdapter.notifyDataSetChanged();
					moveToPosition(mMessages.size(), 100);
				}
			}
		}
		else if(response instanceof SendMediaMessageResponse)
		{
			SendMediaMessageResponse sendMediaMessageResponse = (SendMediaMessageResponse) response;
			
			MessageEntity msg = sendMediaMessageResponse.getMessageEntity();
			if(msg.getRecObject().equals(mSendEntity.getSNs()))
			{
				if(response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					MessageEntity message = mSendMessages.remove(sendMediaMessageResponse.getBatchNumber());
					if(message != null)
					{
						message.setBatchNumber(msg.getBatchNumber());
						// Media sends also copy the server content, which the share action reads
						// for type 2 messages.
						message.setSmsContent(msg.getSmsContent());
						message.setMsgStatus(msg.getMsgStatus());
					}

					mPersonalMessageAdapter.notifyDataSetChanged();
					moveToPosition(mMessages.size(), 100);
				}
				//友盟分享，分享成功通知图片分享成功
				if (!StringUtil.isEmpty(shareImageUrl)) 
				{
					NormalUtil.showToast(mBaseActivity, R.string.umeng_share_success);
					
				}
		      
			}
		}
		else if(response instanceof MessageResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				MessageListEntity entity = (MessageListEntity) response.getBaseEntity();
				if(entity.getCode() == 0)
				{
					List<MessageEntity> data = entity.getMessages();
					List<MessageEntity> list = new ArrayList<MessageEntity>();
					
					boolean isNeedToMoveLast = false;
					boolean isNeedToRefresh = false;
					
					// The unread count is cleared only when the fetch returned messages while in
					// the foreground.
					if(!mPause && data.size() > 0)
					{
						clearUnreadCount(true);
					}
					
					for(MessageEntity item : data)
					{
						// Types 9 and 10 and other conversations are skipped. Received messages
						// are appended. A sent one matching a pending entry by client batch number
						// updates that entry to status 2 and the server batch number instead of
						// appearing twice; a sent one with no pending entry is appended.
						if(item.getMsgType() != 9 && item.getMsgType() != 10 && item.getRecObject().equals(mSendEntity.getSNs()))
						{
							isNeedToRefresh = true;
							
							if(!item.isSend())
							{
								list.add(item);
								isNeedToMoveLast = true;
							}
							else
							{
								MessageEntity message = mSendMessages.remove(item.getClientBatchNumber());
								if(message != null)
								{
									message.setMsgStatus(2);
									message.setBatchNumber(item.getBatchNumber());
								}
								else
								{
									list.add(item);
									isNeedToMoveLast = true;
								}
							}
						}
					}
					
					mMessages.addAll(list);
					
					if(isNeedToRefresh)
					{
						// The list is handed to the adapter again to refresh it; scrolling happens
						// only when rows were appended.
						mPersonalMessageAdapter.setMessages(mMessages);
					}
					
					if(isNeedToMoveLast)
					{
						moveToPosition(mMessages.size(), 100);
					}
				}
			}
		}
		else if(response instanceof DeleteMessageResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if(entity.getCode() == 0)
				{
					DeleteMessageResponse deleteMessageResponse = (DeleteMessageResponse) response;
					if(deleteMessageResponse.getRecObject().equals(mSendEntity.getSNs()))
					{
						// Delete-all empties the list and hides the header, since no history
						// remains to page; a single delete removes the tracked instance through
						// the adapter.
						if(deleteMessageResponse.isDeleteAll())
						{
							mHeader.setVisibility(View.GONE);
							mMessages.clear();
							mPersonalMessageAdapter.notifyDataSetChanged();
						}
						else
						{
							MessageEntity msg = mDeleteMessages.remove(deleteMessageResponse.getMessageEntity().getBatchNumber());
							
							mPersonalMessageAdapter.removeMessage(msg);
						}
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			// Dismissed in every delete outcome, matching the showLoadingView in
			// requestDeleteMessage.
			dismissLoadingView();
		}
		else if(response instanceof StartVoiceCallResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				ChatEntity entity = (ChatEntity) response.getBaseEntity();
				if(entity.getCode() == 0)
				{
					Intent intent = new Intent(mBaseActivity,VoiceChatActivity.class);
					// The call screen gets the server token, the batch number and mSendEntity; a
					// task failure offers a retry dialog, and a nonzero code shows the server's
					// reason.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("person_type", 1);
					intent.putExtra("extra_token", entity.getToken());
					intent.putExtra("extra_batchnumber", entity.getBatchNumber());
					intent.putExtra("extra_send", mSendEntity);
					startActivity(intent);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				showNetworkErrDialog();
			}
			
			dismissLoadingView();
		}
		else if(response instanceof StartVideoCallResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				ChatEntity entity = (ChatEntity) response.getBaseEntity();
				if(entity.getCode() == 0)
				{
					Intent intent = new Intent(mBaseActivity,VideoChatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("person_type", 1);
					intent.putExtra("extra_token", entity.getToken());
					intent.putExtra("extra_batchnumber", entity.getBatchNumber());
					intent.putExtra("extra_send", mSendEntity);
					startActivity(intent);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				showNetworkErrDialog();
			}
			
			dismissLoadingView();
		}
	}
	
	
	@Override
	protected void broadcastAudioPlayComplete()
	{
		// Playback end is passed to both the message adapter and the recorder.
		mPersonalMessageAdapter.mediaPlayComplete();
		
		mRecordManager.mediaPlayComplete();
	}
	

	@SuppressLint("NewApi")
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		//下拉截获下当条数据前的消息
		case MSG_LOAD_HISTORY:
			refreshViews();
			break;
		
		case MSG_MOVE_TO_POSITION:
			// A zero-distance smooth scroll stops any running scroll so setSelection is not
			// overridden.
			mLvMessage.smoothScrollBy(0, 0);
			mLvMessage.setSelection(msg.arg1);
			break;
			
		// 选择照片
		case MSG_SHOW_OR_HIDDEN_PHOTOS_LAYOUT:
			showOrHiddingPhotoLayout();
			break;
			
		//压缩完成
		case MSG_REFRESH_COMPRESS_IMAGE:
			MessageEntity message = (MessageEntity) msg.obj;
			
			// Updates the stored message with the compressed path and size, passing 0L as the
			// third argument.
			MessageSet.updateMessage(mBaseActivity, message, 0L);
			
			// Relies on preCompressImage having registered the entity under this batch number;
			// sendMediaMessage registers it again.
			MessageEntity sendMsg = mSendMessages.remove(message.getBatchNumber());
			sendMsg.setFilePath(message.getFilePath());
			sendMsg.setMsLength(message.getMsLength());
			sendMediaMessage(sendMsg, false);
			break;
			
		default:
			break;
		}
	}
	
	/*--------------------------------------------------
	 * 监听器
	 */
	
	/**
	 * 压缩完毕监听
	 */
	private CompressImageTask.OnCompressCompleteListener mOnCompressCompleteListener = new CompressImageTask.OnCompressCompleteListener()
	{
		@Override
		public void onCompressComplete(Object object, String compressPath, boolean last)
		{
			File file = new File(compressPath);
			MessageEntity msg = (MessageEntity) object;
			// Size and path now describe the compressed file; the last flag is not read, since
			// each task compresses one path.
			msg.setMsLength(file.length());
			msg.setFilePath(compressPath);
			
			Message message = new Message();
			message.what = MSG_REFRESH_COMPRESS_IMAGE;
			message.obj = msg;
			mHandler.sendMessage(message);
		}
	};
	
	/**
	 * 消息操作监听者
	 */
	private PersonalMessageAdapter.OnMessageOpertionListener mOnMessageOpertionListener = new PersonalMessageAdapter.OnMessageOpertionListener()
	{
		@Override
		public void onMessageOpertion(int type, MessageEntity data)
		{
			switch(type)
			{
			// 删除单条
			case PersonalMessageAdapter.TYPE_OPERTION_DELETE_ITEM:
				requestDeleteMessage(false, data, data.getBatchNumber(), data.getRecObject());
				break;

			// 删除全部
			case PersonalMessageAdapter.TYPE_OPERTION_DELETE_ALL:
				requestDeleteMessage(true, null, 0, mSendEntity.getSNs());
				break;
				
			// 重发
			case PersonalMessageAdapter.TYPE_OPERTION_RESEND:
				// A resend marks the entity status 1, stores it again and refreshes the
				// last-message record. It then takes the text path for type 1 and the media path
				// for every other type, with resend set.
				data.setMsgStatus(1);
				MessageSet.insertMessage(mBaseActivity, data);
				
				updateLastMessages(data);
				mPersonalMessageAdapter.notifyDataSetChanged();
				
				if(data.getMsgType() == 1)
				{
					sendTextMessage(data, true);
				}
				else
				{
					sendMediaMessage(data, true);
				}
				break;
				
			//发给朋友或分享
			case PersonalMessageAdapter.TYPE_OPERTION_UMENG_SHARE:
				
				if (data.getMsgType() == 1) {
					
					// Type 1 is shared as text and type 2 as SHARE_HTTPIMAGE, both from the
					// message content; other types do nothing.
					uMShareManager.setMessage(data.getSmsContent());
					uMShareManager.shareInitialize(SendMessageActivity.this,uMShareManager.SHARE_TEXT,null);							
				}
				else if (data.getMsgType() == 2) {
					
					
					uMShareManager.setMessage(data.getSmsContent());
					uMShareManager.shareInitialize(SendMessageActivity.this,uMShareManager.SHARE_HTTPIMAGE,null);	
				}
				
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * 触摸监听者
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View touchedView, MotionEvent event)
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				findViewById(R.id.rl_select_photo).setVisibility(View.GONE);
				moveToPosition(mMessages.size(), 100);
				break;
			default:
				break;
			}
			// Returning false lets the EditText still place the cursor and open the keyboard.
			return false;
		}
	};
	
	/**
	 * 输入框文本框变化监听者
	 */
	private TextWatcher mTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			int length = s.toString().length();
			// The toast warns from 180 characters on, but the text is not cut.
			if(length >= 180)
			{
				NormalUtil.showToast(mBaseActivity, R.string.send_message_text_size_err);
			}
			
			// Whitespace-only text counts as empty: "  " shows the photo button and hides send,
			// while " a " shows send.
			boolean isEmpty = StringUtil.isEmpty(s.toString().trim());
			
			View view = findViewById(R.id.ib_select_photo);
			view.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
			
			view = findViewById(R.id.btn_send);
			view.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		}
	};
	
	/**
	 * 选择录音监听者
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean checked)
		{
			View v = findViewById(R.id.rb_record);
			v.setVisibility(checked ? View.VISIBLE : View.GONE);
			
			v = findViewById(R.id.rl_select_photo);
			v.setVisibility(View.GONE);
			
			EditText et = (EditText) findViewById(R.id.et_content);
			
			// When the user unchecks the box, the stashed text is appended back and focus and
			// keyboard are restored. Otherwise (record mode on, or the photo button's uncheck) the
			// trimmed text is stashed, the field cleared, the keyboard hidden and mSelectPhoto
			// reset.
			if(!checked && !mSelectPhoto)
			{
				et.append(mTextString);
				
				et.requestFocus();
				NormalUtil.showSoftInput(mBaseActivity, et);
				
				moveToPosition(mMessages.size(), 100);
			}
			else
			{
				mTextString = et.getText().toString().trim();
				et.setText("");
				
				NormalUtil.hideSoftInput(mBaseActivity, et);
				
				mSelectPhoto = false;
			}
		}
	};
	
	/**
	 * 历史记录加载监听者
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Fires on every scroll event while the header is visible; removing pending messages
			// first collapses them into one history load 500 ms after the last event.
			if(mHeader.isShown())
			{
				mHandler.removeMessages(MSG_LOAD_HISTORY);
				mHandler.sendEmptyMessageDelayed(MSG_LOAD_HISTORY, 500);
			}
		}
	};
	
	/**
	 * 点击监听者
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
			case R.id.btn_back:
				// Only the video panel is closed first; other open panels do not keep the screen
				// from finishing.
				View v = findViewById(R.id.rl_video);
				if(v.isShown())
				{
					mRecordVideoManager.goneRecord();
				}
				else
				{
					
					setResult(RESULT_OK);
					finish();
				}
				break;
				
			case R.id.tv_title:
				if(mSendEntity != null)
				{
					// Split on commas; two or more names fill the popup and show it under the
					// title bar.
					String[] personNames = mSendEntity.getNames().split("\\,");
					if(personNames.length >= 2)
					{
						View view1 = findViewById(R.id.rl_title);
						mPopupWindow.showAsDropDown(view1, 0, 0);
						
						mSendPersonAdapter.setPersonNames(personNames);
					}
				}
				break;
				
			case R.id.btn_send:
				sendTextMessage();
				break;
				
			case R.id.ib_select_photo:
				mSelectPhoto = true;
				selectPhoto();
				break;
				
			case R.id.btn_photoes:
				Intent intent = new Intent(mBaseActivity, AlbumActivity.class);
				intent.putExtra("extra_count", 1);
				startActivityForResult(intent, REQUEST_PHOTOES);
				break;
				
			case R.id.btn_camera:
				ComponentInteractive.launchCamera(mBaseActivity, REQUEST_CAMERA);
				break;
				
			case R.id.btn_video:
				
				mRecordVideoManager.visibleRecord();
				break;
					
			case R.id.btn_voice_chat:
				// isDoubleClick, keyed by view id and time, ignores repeated taps. Off Wi-Fi the
				// user confirms in a dialog before startChat runs.
				if(!NormalUtil.isDoubleClick(R.id.btn_voice_chat,System.currentTimeMillis()))
				{
					mChatType = CHAT_TYPE_VOICE;
					if(SystemInfoUtil.isWifiNetWork(mBaseActivity))
					{
						startChat();
					}
					else
					{
						showPromptDialog();
					}
				}
				break;
				
			case R.id.btn_video_chat:
				if(!NormalUtil.isDoubleClick(R.id.btn_video_chat,System.currentTimeMillis()))
				{
					mChatType = CHAT_TYPE_VIDEO;
					if(SystemInfoUtil.isWifiNetWork(mBaseActivity))
					{
						startChat();
					}
					else
					{
						showPromptDialog();
					}
				}
				break;
				
			case R.id.btn_whiteboard:
				if(! NormalUtil.isDoubleClick(R.id.btn_whiteboard, System.currentTimeMillis()))
				{
					ImageManager.destory();
					String senderAvatar="";
					String avatar = "";
					try {
						// Each avatar URL gets the token appended and is URL-encoded as UTF-8; if
						// encoding throws, any value not yet set stays an empty string.
						senderAvatar =URLEncoder.encode( XxtUtil.getAvatarUrl(mBaseActivity, mSendEntity.getSNs(), true)+"&token="+GlobalManager.getToken(mBaseActivity), "utf-8");
						avatar =URLEncoder.encode( XxtUtil.getAvatarUrl(mBaseActivity,GlobalManager.getSN(SendMessageActivity.this), true)+"&token="+GlobalManager.getToken(mBaseActivity), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					WhiteBoardRequestEntity entity = new WhiteBoardRequestEntity(GlobalManager.getToken(SendMessageActivity.this),
						GlobalManager.getSN(SendMessageActivity.this), GlobalManager.getRealName(SendMessageActivity.this), avatar, mSendEntity.getSNs().trim(),mSendEntity.getNames(),senderAvatar);
					WhiteBoardManager.startWhiteBoard(SendMessageActivity.this, entity);
				}
				break;
			case R.id.btn_video_shutup:
				
				// Closes the video recorder, then falls through to default, which does nothing.
				mRecordVideoManager.goneRecord();
			
			default:
				
				break;
			}
		}
	};
	@Override
	public void sendVideoRecord(String filename) {
		MessageEntity msg = initSendMessage();
		// Video messages get type 5 and "mp4", with a size taken from the file but no duration
		// set.
		msg.setMsgType(5);
		msg.setFilePath(filename);
		msg.setFileType("mp4");
		
		File file = new File(filename);
		msg.setMsLength(file.length());
		
		addSendMessage(msg);
		
		sendMediaMessage(msg, false);
	}
	
	/**
	 * 弹出提示
	 */
	private void showPromptDialog()
	{
		// Confirming calls startChat with the mChatType chosen by the button; cancel does nothing.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startChat();
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.chat_network_prompt);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.create().show();
	}
	
	/**
	 * 弹出网络错误提示
	 */
	private void showNetworkErrDialog()
	{
		// The retry button restarts the same call type.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startChat();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.error);
		builder.setMessage(R.string.chat_network_err);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.chat_commit, listener);
		builder.create().show();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//横竖屏切换时关闭分享框
		super.onConfigurationChanged(newConfig);
		uMShareManager.shareClose();
	    
	}
}
