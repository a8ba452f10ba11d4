/*
 * Runs a chat screen for one subscribed service account: it shows locally stored messages, pages
 * older history in, sends text, voice and image messages, and renders a column menu whose entries
 * fetch column articles or open other screens. Every HTTP reply, for any account, arrives in
 * broadcastHttp, which filters by the account's id or code before touching the UI. mMessages is
 * the list the adapter renders; older history is inserted at its front and new traffic is
 * appended. Two static maps keyed by batch number link in-flight send and delete requests to the
 * entity objects shown in the list. Scrolling, history loading and the send after image
 * compression are posted through mHandler as what-codes.
 */
package com.renrarix.scjy.ui.activity.application.sp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.renrarix.scjy.data.entity.sp.SpColumnEntity;
import com.renrarix.scjy.data.entity.sp.SpColumnListEntity;
import com.renrarix.scjy.data.entity.sp.SpEntity;
import com.renrarix.scjy.data.entity.sp.SpMsgEntity;
import com.renrarix.scjy.data.entity.sp.SpMsgListEntity;
import com.renrarix.scjy.http.request.DeleteMessageRequest;
import com.renrarix.scjy.http.request.MessageRequest;
import com.renrarix.scjy.http.request.sp.GetColumnMsgRequest;
import com.renrarix.scjy.http.request.sp.GetPushSvrColumnRequest;
import com.renrarix.scjy.http.request.sp.PushSvrReplyRequest;
import com.renrarix.scjy.http.response.DeleteMessageResponse;
import com.renrarix.scjy.http.response.MessageResponse;
import com.renrarix.scjy.http.response.sp.GetColumnMsgResponse;
import com.renrarix.scjy.http.response.sp.GetPushSvrColumnResponse;
import com.renrarix.scjy.http.response.sp.NoFollowResponse;
import com.renrarix.scjy.http.response.sp.PushSvrReplyResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.RecordManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.account.WebActivity;
import com.renrarix.scjy.ui.adapter.PersonalMessageAdapter;
import com.renrarix.scjy.ui.adapter.SpColumnAdapter;
import com.renrarix.scjy.util.android.ComponentInteractive;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements RecordManager.RecordCallBack so that a finished voice recording comes back through
 * sendRecord and is sent like any other message.
 */
public class SPInfoActivity extends BaseActivity implements RecordManager.RecordCallBack
{
	/**
	 * Intent key for the SpEntity this screen talks to. initDatas reads it and most methods
	 * dereference mSpEntity with no check, so the extra must be present.
	 */
	public static final String EXTRA_SP = "extra_sp";

	/**
	 * Optional intent key; a value above 0 makes onCreate request that column's message at once,
	 * and the default 0 skips the request.
	 */
	public static final String EXTRA_COLUMN_ID = "extra_column_id";

	/**
	 * 显示/隐藏照片选择布局
	 */
	private final static int MSG_SHOW_OR_HIDDEN_PHOTOS_LAYOUT = 1;

	/**
	 * What-codes handled in handleMessage; the posters put the work on mHandler's queue instead of
	 * doing it inline.
	 */
	private final static int MSG_REFRESH_COLUMN = 2;

	private final static int MSG_REFRESH_COMPRESS_IMAGE = 3;

	private final static int MSG_MOVE_TO_POSITION = 4;

	private final static int MSG_LOAD_HISTORY = 5;

	/**
	 * Result key used to read the picked path from AlbumActivity's result intent.
	 */
	public static final String EXTRA_PATH = "extra_path";

	/**
	 * Request codes that onActivityResult uses to tell a camera result from an album result.
	 */
	private final static int REQUEST_CAMERA = 1;

	private final static int REQUEST_PHOTOES = 2;

	/**
	 * Also the adapter's list (setMessages(mMessages)), so in-place edits show after
	 * notifyDataSetChanged. Oldest entries come first: history is inserted at index 0 and new
	 * messages are appended.
	 */
	private List<MessageEntity> mMessages;

	private ListView mLvMessage;

	private PersonalMessageAdapter mPersonalMessageAdapter;

	private SpEntity mSpEntity;

	protected NormalHandler<HandlerCallback> mHandler;

	private RecordManager mRecordManager;

	private PopupWindow mPopupWindow;

	/**
	 * Static, so it is shared by every instance of this activity. It holds messages still waiting
	 * for server confirmation, keyed by their current batch number. Entries are added in
	 * sendMessage and preCompressImage and removed when a PushSvrReplyResponse or a sent-item echo
	 * in MessageResponse matches them, or when compression finishes.
	 */
	private static Map<Long, MessageEntity> mSendMessages = new HashMap<Long, MessageEntity>();

	/**
	 * Static map from batch number to a message whose single delete request is pending; the
	 * DeleteMessageResponse branch takes the entity back out to remove it from the adapter.
	 */
	private static Map<Long, MessageEntity> mDeleteMessages = new HashMap<Long, MessageEntity>();

	/**
	 * 取消语音输入切换回文字时，输入框会重新获得焦点；选择照片时用该变量加以区分
	 */
	private boolean mSelectPhoto;

	/**
	 * 保存输入框中的文字
	 */
	private String mTextString = "";

	/**
	 * Stays true until the first broadcastLastMessageChanged call, so the unread count present on
	 * entry never plays the notification sound.
	 */
	private boolean mFirstEnter = true;

	/**
	 * Total unread count from the previous broadcastLastMessageChanged call; the sound plays only
	 * when the new total is higher than this.
	 */
	private int mInitialUnReadCount;

	private View mHeader;

	/**
	 * Column whose id is stamped on every outgoing message in sendMessage. It starts from
	 * EXTRA_COLUMN_ID and is overwritten by each column click.
	 */
	private long mColumnId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initDatas must run before initViews and the requests, because they need mSpEntity and
		// mHandler. initViews must run before refreshViews, which uses mHeader and the adapter.
		// MSG_REFRESH_COLUMN draws the cached column menu right away, and requestMenu's reply
		// redraws it when it arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sp_info);

		initDatas();
		initViews();
		reloadAvatar();
		requestMenu();
		requestMessage();
		refreshViews();
		mHandler.sendEmptyMessage(MSG_REFRESH_COLUMN);
		if (mColumnId > 0L)
		{
			requestColumnSpInfo(mColumnId);
		}
	}

	/**
	 * Fires a round-image request for the account logo with reload set; this method does not read
	 * the result.
	 */
	private void reloadAvatar()
	{
		String url = XxtUtil.getSpLogoUrl(mBaseActivity,
				mSpEntity.getImageId(), true);
		ImageTask task = new ImageTask(url);
		task.setReload(true);
		task.setImageType(ImageTask.ImageType.ROUND);
		ImageManager.requestImage(mBaseActivity, task);
	}

	/**
	 * Sets MessageService.mMsgRequesting and starts a message fetch; the reply is handled in the
	 * MessageResponse branch of broadcastHttp.
	 */
	private void requestMessage()
	{
		MessageService.mMsgRequesting = true;
		MessageRequest request = new MessageRequest(MessageListEntity.class,
				this);
		MessageResponse response = new MessageResponse();
		HttpManager.startRequest(this, request, response);
	}

	/**
	 * Loads one page of up to 10 stored messages for this account, passing the oldest shown batch
	 * number as the bound, or Long.MAX_VALUE when the list is empty. A full page of 10 keeps the
	 * header visible, and the header being on screen is what triggers the next page.
	 */
	private void refreshViews()
	{
		long batchNumber = Long.MAX_VALUE;
		if (mMessages.size() > 0)
		{
			batchNumber = mMessages.get(0).getBatchNumber();
		}
		List<MessageEntity> msgs = MessageSet.getMessageEntitys(mBaseActivity,
				mSpEntity.getSpCode(), batchNumber, 10);
		// When a reloaded message's batch number is already a key in either static map, the map
		// entry is replaced with the reloaded object. Later send or delete replies then update the
		// object the list now shows.
		for (MessageEntity messageEntity : msgs)
		{
			if (mSendMessages.containsKey(messageEntity.getBatchNumber()))
			{
				mSendMessages.put(messageEntity.getBatchNumber(), messageEntity);
			}
			if (mDeleteMessages.containsKey(messageEntity.getBatchNumber()))
			{
				mDeleteMessages.put(messageEntity.getBatchNumber(),
						messageEntity);
			}
		}
		if (msgs.size() >= 10)
		{
			mHeader.setVisibility(View.VISIBLE);
		} else
		{
			mHeader.setVisibility(View.GONE);
		}
		mMessages.addAll(0, msgs);
		mPersonalMessageAdapter.notifyDataSetChanged();
		// Keeps the view still after the prepend. Position 0 is the header, so after 10 rows are
		// inserted at positions 1 to 10, index 11 is the row that was previously first; it stays
		// one header height below the top.
		mLvMessage.setSelectionFromTop(msgs.size() + 1, mHeader.getHeight());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses any playing voice message while the screen is hidden; onResume resumes it.
		MediaPlayerMachine.pauseMedia();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MediaPlayerMachine.resumeMedia();
		// Coming back into view counts as reading, so this account's unread count is cleared.
		clearUnreadCount();
	}

	@Override
	protected void onDestroy()
	{
		// Stops playback before teardown so audio does not outlive the screen.
		MediaPlayerMachine.stopMedia();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Back closes panels in layers: the audition panel first (also stopping playback), then
		// the photo picker, and only then does it finish with RESULT_OK.
		View v = findViewById(R.id.rl_audition);
		if (v.isShown())
		{
			v.setVisibility(View.GONE);
			MediaPlayerMachine.stopMedia();
		} else
		{
			v = findViewById(R.id.rl_select_photo);
			if (v.isShown())
			{
				v.setVisibility(View.GONE);
			} else
			{
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void broadcastLastMessageChanged(boolean moveToFirst)
	{
		// count is the total of new messages across all conversations, not only this account's.
		// Example: the first call with 3 only stores 3; a later call with 5 plays the sound; a
		// further call with 5 plays nothing.
		int count = LastMessageSet.getTotalNewMessageCount(this);
		if (count > 0)
		{
			if (!mFirstEnter && mInitialUnReadCount < count)
			{
				NotificationManager notificationManager = (NotificationManager) mBaseActivity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Uri ringUri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Notification noti = new NotificationCompat.Builder(
						mBaseActivity).setSound(ringUri).build();
				notificationManager.notify(1, noti);
			}
			TextView tvCount = (TextView) findViewById(R.id.tv_message_count);
			tvCount.setVisibility(View.VISIBLE);
			// The badge shows the long-form string above 99 and the formatted number otherwise.
			if (count > 99)
			{
				tvCount.setText(getString(R.string.send_message_message_count_long));
			} else
			{
				tvCount.setText(getString(R.string.send_message_message_count,
						count));
			}
		}
		mFirstEnter = false;
		mInitialUnReadCount = count;
	}

	private void clearUnreadCount()
	{
		// mPause comes from BaseActivity; the unread count is cleared only while the screen is in
		// the foreground, but the broadcast goes out in both cases.
		if (!mPause)
		{
			LastMessageSet.clearUnreadCount(mBaseActivity, mSpEntity.getSpCode()
					+ "");
		}
		Intent intent = new Intent(
				BroadcastManager.getFullAction(mBaseActivity, 6));
		sendBroadcast(intent);
	}

	private void initDatas()
	{
		// mMessages is created here, before initViews hands the same list to the adapter.
		mMessages = new ArrayList<MessageEntity>();
		mSpEntity = (SpEntity) getIntent().getSerializableExtra(EXTRA_SP);
		mColumnId = getIntent().getLongExtra(EXTRA_COLUMN_ID, 0);
		mHandler = new NormalHandler<HandlerCallback>(this);
		mRecordManager = new RecordManager(this);
		// Recording sends straight away: with audition off, sendRecord is reached without a
		// preview step.
		mRecordManager.setNeedAudition(false);
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.btn_send);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.ib_select_photo);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.btn_camera);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.btn_photoes);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.ib_detail);
		v.setOnClickListener(mOnClickListener);
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(mSpEntity.getName());
		CheckBox cb = (CheckBox) findViewById(R.id.cb_type);
		cb.setOnCheckedChangeListener(mOnCheckedChangeListener);
		CheckBox cb1 = (CheckBox) findViewById(R.id.cb_audio);
		cb1.setOnCheckedChangeListener(mOnCheckedChangeListener);
		EditText et = (EditText) findViewById(R.id.et_content);
		et.setOnTouchListener(mOnTouchListener);
		et.addTextChangedListener(mTextWatcher);
		mLvMessage = (ListView) findViewById(R.id.lv_message);
		// The header is the load-more row. It is added before setAdapter, which ListView requires
		// on older platform versions, and onScroll loads history whenever it is on screen.
		mHeader = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mLvMessage.addHeaderView(mHeader);
		mLvMessage.setOnScrollListener(mOnScrollListener);
		mPersonalMessageAdapter = new PersonalMessageAdapter(mBaseActivity);
		mPersonalMessageAdapter
				.setOnMessageOpertionListener(mOnMessageOpertionListener);
		mPersonalMessageAdapter.setMessages(mMessages);
		mLvMessage.setAdapter(mPersonalMessageAdapter);
	}

	private void requestMenu()
	{
		// The response carries the account id, so broadcastHttp ignores menu replies meant for
		// other accounts. The reply is not read directly; refreshColumns reads the menu from
		// ShareManager.
		GetPushSvrColumnRequest request = new GetPushSvrColumnRequest(
				SpColumnListEntity.class, GlobalManager.getToken(mBaseActivity),
				mSpEntity.getSvrNumberId());
		GetPushSvrColumnResponse response = new GetPushSvrColumnResponse(
				mSpEntity.getSvrNumberId());
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestColumnSpInfo(long columnId)
	{
		// The loading view stays up until a GetColumnMsgResponse for this account arrives, whether
		// or not that request succeeded.
		showLoadingView();
		GetColumnMsgRequest request = new GetColumnMsgRequest(
				SpMsgListEntity.class, GlobalManager.getToken(mBaseActivity),
				mSpEntity.getSvrNumberId(), columnId);
		GetColumnMsgResponse response = new GetColumnMsgResponse(mSpEntity);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void refreshColumns()
	{
		// Closes any open sub-column popup first, because its anchor button is about to be
		// removed.
		dismissPopupWindow();
		String str = ShareManager.getSpItemColumn(mBaseActivity,
				mSpEntity.getSvrNumberId());
		SpColumnListEntity entity = new SpColumnListEntity();
		try
		{
			// The menu is parsed from the JSON cached in ShareManager. On a parse error the method
			// returns before removeAllViews, so the old buttons stay.
			entity.parseEntity(str);
		}
		catch (JSONException e)
		{
			return;
		}
		List<SpColumnEntity> spColumns = entity.getSpColumns();
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_types);
		ll.removeAllViews();
		if (spColumns.size() > 0)
		{
			// The screen width minus R.dimen.size44 is split evenly. Example: a 1080 px screen, a
			// 120 px dimension and 3 columns give 320 px per button. An empty column list leaves
			// the bar empty and avoids dividing by zero.
			int width = (NormalUtil.getScreenWidth(mBaseActivity) - getResources()
					.getDimensionPixelSize(R.dimen.size44)) / spColumns.size();
			for (int i = 0; i < spColumns.size(); i++)
			{
				SpColumnEntity item = spColumns.get(i);
				View v = mLayoutInflater
						.inflate(R.layout.item_sp_column, null);
				// The tag carries the column into mOnClickListener, which opens a sub-column popup
				// or runs the column directly. The arrow icon appears only when sub-columns exist.
				v.setTag(item);
				v.setOnClickListener(mOnClickListener);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						width,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				v.setLayoutParams(lp);
				ll.addView(v);
				ImageView iv = (ImageView) v.findViewById(R.id.iv_icon);
				iv.setVisibility(item.getSpSubColumns().size() > 0 ? View.VISIBLE : View.GONE);
				TextView tv = (TextView) v.findViewById(R.id.tv_name);
				tv.setText(item.getName());
			}
		}
	}

	private void showColumnItem(View v, List<SpColumnEntity> list)
	{
		// Builds a fresh popup on each click and keeps it in mPopupWindow so that
		// dismissPopupWindow and refreshColumns can close it.
		mPopupWindow = new PopupWindow(mBaseActivity);
		View contentView = mLayoutInflater
				.inflate(R.layout.item_sp_popup, null);
		mPopupWindow.setContentView(contentView);
		int width = getResources().getDimensionPixelSize(R.dimen.size95);
		int height = getResources().getDimensionPixelSize(R.dimen.size280);
		// Outside touches dismiss a PopupWindow only when it has a background drawable, so an
		// empty ColorDrawable is set.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Centres the popup under its button. Example: a 300 px button and a 200 px popup give an
		// x offset of (300 - 200) / 2 = 50 and a y offset of 10 px.
		mPopupWindow.showAsDropDown(v, (v.getWidth() - width) / 2, 10);
		contentView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissPopupWindow();
			}
		});
		ListView lv = (ListView) contentView.findViewById(R.id.lv_column_item);
		SpColumnAdapter adapter = new SpColumnAdapter(this);
		adapter.setOnClickSpSubColumnListener(mOnClickSpSubColumnListener);
		lv.setAdapter(adapter);
		adapter.setSpColumns(list);
	}

	private void dismissPopupWindow()
	{
		if (mPopupWindow != null && mPopupWindow.isShowing())
		{
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Unchecking cb_audio fires its listener, which reads mSelectPhoto (set by the caller) to skip
	 * reopening the keyboard. If the box is already unchecked no event fires, and mSelectPhoto
	 * stays true until the next audio toggle.
	 */
	private void selectPhoto()
	{
		((CheckBox) findViewById(R.id.cb_audio)).setChecked(false);
		View v = findViewById(R.id.et_content);
		NormalUtil.hideSoftInput(mBaseActivity, v);
		// The panel toggle is posted through mHandler, so it runs after the current click handling
		// returns. The list then scrolls to the last row.
		mHandler.sendEmptyMessage(MSG_SHOW_OR_HIDDEN_PHOTOS_LAYOUT);
		moveToPosition(mMessages.size(), 0);
	}

	/**
	 * Toggles between GONE and VISIBLE, so a second tap on the photo button closes the panel
	 * again.
	 */
	private void showOrHiddingPhotoLayout()
	{
		View v = findViewById(R.id.rl_select_photo);
		v.setVisibility(v.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Each branch first checks that the reply belongs to this account, using the svr number id
		// or the sp code; replies for other conversations fall through without effect.
		if (response instanceof GetPushSvrColumnResponse)
		{
			GetPushSvrColumnResponse getPushSvrColumnResponse = (GetPushSvrColumnResponse) response;
			if (getPushSvrColumnResponse.getSpId() == mSpEntity.getSvrNumberId()
					&& response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					refreshColumns();
				}
			}
		} else if (response instanceof PushSvrReplyResponse)
		{
			PushSvrReplyResponse pushSvrReplyResponse = (PushSvrReplyResponse) response;
			MessageEntity msg = pushSvrReplyResponse.getMessageEntity();
			if (msg.getRecObject().equals(mSpEntity.getSpCode())
					&& response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				// The pending entry is keyed by the batch number the request went out with. On a
				// match, that visible object takes the server's batch number, content and status.
				// Without a match, the echoed message is used as the template for the replies.
				MessageEntity message = mSendMessages.remove(pushSvrReplyResponse.getBatchNumber());
				if (message != null)
				{
					message.setBatchNumber(msg.getBatchNumber());
					message.setSmsContent(msg.getSmsContent());
					message.setMsgStatus(msg.getMsgStatus());
				} else
				{
					message = msg;
				}
				MessageResultEntity entity = (MessageResultEntity) pushSvrReplyResponse.getBaseEntity();
				if (entity != null)
				{
					// Each auto-reply becomes a received message from the account. Type 6 content
					// is parsed as an SpMsgEntity: the title goes into SmsContent for the list row
					// and the raw JSON is kept as SpMsgContent. If parsing fails, the title comes
					// from an unfilled entity.
					for (int i = 0; i < entity.getReplyMessages().size(); i++)
					{
						MessageEntity msg1 = entity.getReplyMessages().get(i);
						MessageEntity replyMsg = new MessageEntity();
						replyMsg.setAccountSn(message.getAccountSn());
						replyMsg.setRecObject(message.getRecObject());
						replyMsg.setRecObjectName(message.getRecObjectName());
						replyMsg.setMsgStatus(2);
						replyMsg.setSend(false);
						replyMsg.setID(0L);
						replyMsg.setSenderSN(message.getRecObject());
						replyMsg.setSenderName(message.getRecObjectName());
						replyMsg.setMsgType(msg1.getMsgType());
						replyMsg.setSmsContent(msg1.getSmsContent());
						replyMsg.setBatchNumber(msg1.getBatchNumber());
						if (msg1.getMsgType() == 6)
						{
							SpMsgEntity spMsg = new SpMsgEntity();
							try
							{
								spMsg.parseEntity(msg1.getSmsContent());
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							replyMsg.setSmsContent(spMsg.getTitle());
							replyMsg.setSpMsgId(spMsg.getSvrMessageId());
							// 设置内容
							replyMsg.setSpMsgContent(msg1.getSmsContent());
						}

						mMessages.add(replyMsg);
					}
				}
				mPersonalMessageAdapter.notifyDataSetChanged();
				moveToPosition(mMessages.size(), 100);
			}
		} else if (response instanceof GetColumnMsgResponse)
		{
			GetColumnMsgResponse getColumnMsgResponse = (GetColumnMsgResponse) response;
			SpEntity spEntity = getColumnMsgResponse.getSpEntity();
			if (spEntity.getSvrNumberId() == mSpEntity.getSvrNumberId())
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					// Only the first cell of the column reply is shown, as a type 6 message from
					// the account with its full JSON attached; an empty reply shows a toast
					// instead.
					SpMsgListEntity entity = (SpMsgListEntity) response.getBaseEntity();
					if (entity.getSpMsgCells().size() > 0)
					{
						SpMsgEntity spMsg = entity.getSpMsgCells().get(0);
						MessageEntity replyMsg = new MessageEntity();
						replyMsg.setAccountSn(GlobalManager.getSN(mBaseActivity));
						replyMsg.setBatchNumber(spMsg.getBatchNumber());
						replyMsg.setRecObject(spEntity.getSpCode() + "");
						replyMsg.setRecObjectName(spEntity.getName());
						replyMsg.setSmsContent(spMsg.getTitle());
						replyMsg.setMsgType(6);
						replyMsg.setMsgStatus(2);
						replyMsg.setSend(false);
						replyMsg.setID(0L);
						replyMsg.setSenderSN(spEntity.getSpCode() + "");
						replyMsg.setSenderName(spEntity.getName());
						replyMsg.setSpMsgId(spMsg.getSvrMessageId());
						try
						{
							replyMsg.setSpMsgContent(spMsg.getJsonString());
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						mMessages.add(replyMsg);
						mPersonalMessageAdapter.notifyDataSetChanged();
						moveToPosition(mMessages.size(), 100);
					} else
					{
						NormalUtil.showToast(mBaseActivity,
								R.string.sp_msg_none_column);
					}
				}
				// Closes the loading view for any reply to this account, including failed ones,
				// matching showLoadingView in requestColumnSpInfo.
				dismissLoadingView();
			}
		} else if (response instanceof MessageResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				MessageListEntity entity = (MessageListEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// Messages for other accounts are skipped. Received ones are appended. Sent
					// ones are matched to a pending entry through the client batch number: a match
					// gets status 2 and the server batch number, and an unmatched sent message is
					// appended as new.
					List<MessageEntity> data = entity.getMessages();
					List<MessageEntity> list = new ArrayList<MessageEntity>();
					boolean isNeedToMoveLast = false;
					boolean isNeedToRefresh = false;
					if (!mPause && data.size() > 0)
					{
						clearUnreadCount();
					}
					for (MessageEntity item : data)
					{
						if (item.getRecObject().equals(mSpEntity.getSpCode()))
						{
							isNeedToRefresh = true;
							if (!item.isSend())
							{
								list.add(item);
								isNeedToMoveLast = true;
							} else
							{
								MessageEntity message = mSendMessages.remove(item.getClientBatchNumber());
								if (message != null)
								{
									message.setMsgStatus(2);
									message.setBatchNumber(item.getBatchNumber());
								} else
								{
									list.add(item);
									isNeedToMoveLast = true;
								}
							}
						}
					}
					mMessages.addAll(list);
					// setMessages runs only when this account had traffic, and the scroll to the
					// bottom happens only if rows were appended.
					if (isNeedToRefresh)
					{
						mPersonalMessageAdapter
								.setMessages(mMessages);
					}
					if (isNeedToMoveLast)
					{
						moveToPosition(mMessages.size(), 100);
					}
				}
			}
		} else if (response instanceof DeleteMessageResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					DeleteMessageResponse deleteMessageResponse = (DeleteMessageResponse) response;
					if (deleteMessageResponse.getRecObject().equals(
							mSpEntity.getSpCode()))
					{
						// Delete-all clears the whole list and hides the load-more header. A
						// single delete looks its entity up in mDeleteMessages by batch number and
						// removes that object from the adapter.
						if (deleteMessageResponse.isDeleteAll())
						{
							mHeader.setVisibility(View.GONE);
							mMessages.clear();
							mPersonalMessageAdapter.notifyDataSetChanged();
							
						} else
						{
							MessageEntity msg = mDeleteMessages
									.remove(deleteMessageResponse
											.getMessageEntity().getBatchNumber());
							mPersonalMessageAdapter.removeMessage(msg);
						}
					}
				} else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			// The loading view opened in requestDeleteMessage is closed on every outcome, after
			// any error toast.
			dismissLoadingView();
		} else if (response instanceof NoFollowResponse)
		{
			NoFollowResponse noFollowResponse = (NoFollowResponse) response;
			if (mSpEntity.getSvrNumberId() == noFollowResponse.getSpEntity()
					.getSvrNumberId() && response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// A successful unfollow of this account closes the screen.
					finish();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_SHOW_OR_HIDDEN_PHOTOS_LAYOUT:
				showOrHiddingPhotoLayout();
				break;
			case MSG_REFRESH_COLUMN:
				refreshColumns();
				break;
			case MSG_REFRESH_COMPRESS_IMAGE:
				MessageEntity message = (MessageEntity) msg.obj;
				// Saves the compressed path and size to the database. The pending entry that
				// preCompressImage stored under this batch number is replaced by the visible
				// object, which then goes out through sendMessage and is registered again under
				// the same key.
				MessageSet.updateMessage(mBaseActivity, message, 0);
				MessageEntity sendMsg = mSendMessages.remove(message.getBatchNumber());
				sendMsg.setFilePath(message.getFilePath());
				sendMsg.setMsLength(message.getMsLength());
				sendMessage(sendMsg, false);
				break;
			case MSG_MOVE_TO_POSITION:
				// A zero-distance smoothScrollBy stops any running fling, which would otherwise
				// override setSelection. With the header at position 0, arg1 = mMessages.size()
				// selects the last message.
				mLvMessage.smoothScrollBy(0, 0);
				mLvMessage.setSelection(msg.arg1);
				break;
			case MSG_LOAD_HISTORY:
				refreshViews();
				break;
		}
	}

	@Override
	protected void broadcastAudioPlayComplete()
	{
		// Both the adapter's playing row and the recorder's playback state are reset when audio
		// ends.
		mPersonalMessageAdapter.mediaPlayComplete();
		mRecordManager.mediaPlayComplete();
	}

	private void sendTextMessage()
	{
		EditText et = (EditText) findViewById(R.id.et_content);
		// The field is cleared even when the trimmed content is empty; in that case only the toast
		// is shown and nothing is sent.
		String content = et.getText().toString().trim();
		et.setText("");
		if (StringUtil.isEmpty(content))
		{
			NormalUtil.showToast(mBaseActivity, R.string.send_message_empty_prompt);
		} else
		{
			MessageEntity msg = initSendMessage();
			msg.setSmsContent(content);
			addSendMessage(msg);
			sendMessage(msg, false);
		}
	}

	private MessageEntity initSendMessage()
	{
		MessageEntity msg = new MessageEntity();
		msg.setAccountSn(GlobalManager.getSN(mBaseActivity));
		// The batch number starts as the current time in milliseconds and serves as the local key
		// in mSendMessages until the server's reply replaces it.
		msg.setBatchNumber(System.currentTimeMillis());
		msg.setSenderSN(GlobalManager.getSN(mBaseActivity));
		msg.setRecObject(mSpEntity.getSpCode() + "");
		msg.setRecObjectName(mSpEntity.getName());
		return msg;
	}

	private void addSendMessage(MessageEntity msg)
	{
		// Stores the message locally and refreshes the last-message summary on a background task
		// before adding it to the list. The row appears at once, and the list scrolls to the
		// bottom after 100 ms.
		MessageSet.insertMessage(mBaseActivity, msg);
		updateLastMessages(msg);
		mMessages.add(msg);
		mPersonalMessageAdapter.notifyDataSetChanged();
		moveToPosition(mMessages.size(), 100);
	}

	private void moveToPosition(int position, long delayTime)
	{
		// Delays go through mHandler so a scroll can wait until the adapter's new rows are laid
		// out; MSG_MOVE_TO_POSITION carries the target index in arg1.
		Message msg = new Message();
		msg.what = MSG_MOVE_TO_POSITION;
		msg.arg1 = position;
		mHandler.sendMessageDelayed(msg, delayTime);
	}

	private void updateLastMessages(MessageEntity msg)
	{
		UpdateLastMessageTask task = new UpdateLastMessageTask(mBaseActivity, msg);
		task.start();
	}

	private void sendMessage(MessageEntity msg, boolean resend)
	{
		// The message is registered as pending before the request starts, so the
		// PushSvrReplyResponse branch can find it by its batch number. resend is passed through to
		// the request.
		mSendMessages.put(msg.getBatchNumber(), msg);
		PushSvrReplyRequest request = new PushSvrReplyRequest(
				MessageResultEntity.class, GlobalManager.getToken(mBaseActivity), msg,
				resend);
		msg.setColumnId(mColumnId);
		msg.setTryCount(0);
		PushSvrReplyResponse response = new PushSvrReplyResponse(msg);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Column buttons made in refreshColumns are matched by R.id.rl_sp_type. A button with
			// sub-columns opens the popup; one without runs its column directly.
			switch (v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_send:
					sendTextMessage();
					break;
				case R.id.ib_select_photo:
					mSelectPhoto = true;
					selectPhoto();
					break;
				case R.id.btn_photoes:
					Intent intent = new Intent(mBaseActivity,
							AlbumActivity.class);
					// Limits the album picker to one photo, which fits the single path handled in
					// onActivityResult.
					intent.putExtra("extra_count", 1);
					startActivityForResult(intent, REQUEST_PHOTOES);
					break;
				case R.id.btn_camera:
					ComponentInteractive.launchCamera(mBaseActivity,
							REQUEST_CAMERA);
					break;
				case R.id.ib_detail:
					Intent intent1 = new Intent(mBaseActivity,
							SPDetailsActivity.class);
					intent1.putExtra(SPInfoActivity.EXTRA_SP, mSpEntity);
					mBaseActivity.startActivity(intent1);
					break;
				case R.id.rl_sp_type:
					SpColumnEntity item = (SpColumnEntity) v.getTag();
					List<SpColumnEntity> list = item.getSpSubColumns();
					if (list.size() > 0)
					{
						showColumnItem(v, list);
					} else
					{
						clickColumnItem(item);
					}
					break;
			}
		}
	};

	@Override
	public void sendRecord(String filename, int during)
	{
		// Voice messages are type 4 with an mp3 file type. MsLength is the file size in bytes, and
		// during is the duration from the recorder.
		MessageEntity msg = initSendMessage();
		msg.setMsgType(4);
		msg.setFilePath(filename);
		msg.setFileType("mp3");
		File file = new File(filename);
		msg.setMsLength(file.length());
		msg.setDuring(during);
		addSendMessage(msg);
		sendMessage(msg, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored. The camera writes to the path kept in
		// ShareManager, while the album returns a string whose final character is dropped before
		// use.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_CAMERA:
					String path = ShareManager.getCameraPhotoPath(mBaseActivity);
					preCompressImage(path);
					break;
				case REQUEST_PHOTOES:
					String paths = data.getStringExtra(EXTRA_PATH);
					if (!StringUtil.isEmpty(paths))
					{
						paths = paths.substring(0, paths.length() - 1);
					}
					preCompressImage(paths);
					break;
			}
		}
	}

	private void preCompressImage(String path)
	{
		// An empty path is ignored. Otherwise the image row shows at once with the original path
		// and is registered as pending. Sending waits for the compress task, and the listener then
		// swaps in the compressed file.
		if (!StringUtil.isEmpty(path))
		{
			findViewById(R.id.rl_select_photo).setVisibility(View.GONE);
			MessageEntity msg = initSendMessage();
			msg.setMsgType(2);
			msg.setFilePath(path);
			addSendMessage(msg);
			mSendMessages.put(msg.getBatchNumber(), msg);
			CompressImageTask task = new CompressImageTask(this, new String[]{path});
			task.setObject(msg);
			task.setOnCompressCompleteListener(mOnCompressCompleteListener);
			task.start();
		}
	}

	private CompressImageTask.OnCompressCompleteListener mOnCompressCompleteListener = new CompressImageTask.OnCompressCompleteListener()
	{
		@Override
		public void onCompressComplete(Object object, String compressPath,
				boolean last)
		{
			// Records the compressed file's path and byte size on the message object passed
			// through setObject. The send is posted to mHandler, so the database update and the
			// request run on the handler's looper.
			File file = new File(compressPath);
			MessageEntity msg = (MessageEntity) object;
			msg.setMsLength(file.length());
			msg.setFilePath(compressPath);
			Message message = new Message();
			message.what = MSG_REFRESH_COMPRESS_IMAGE;
			message.obj = msg;
			mHandler.sendMessage(message);
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			// onScroll fires many times during a scroll. Each call cancels the pending load and
			// reposts it, so history loads 500 ms after the header last came into view.
			if (mHeader.isShown())
			{
				mHandler.removeMessages(MSG_LOAD_HISTORY);
				mHandler.sendEmptyMessageDelayed(MSG_LOAD_HISTORY, 500);
			}
		}
	};

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Releasing a touch on the input closes the photo panel and scrolls to the last
			// message. Returning false lets the EditText still handle the touch itself, for focus
			// and the cursor.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					findViewById(R.id.rl_select_photo).setVisibility(View.GONE);
					moveToPosition(mMessages.size(), 100);
					break;
			}
			return false;
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Text of 150 characters or more shows a warning toast, but the text is not cut here.
			if (s.toString().length() >= 150)
			{
				NormalUtil.showToast(mBaseActivity,
						R.string.send_message_text_size_err);
			}
			// The photo button and the send button swap places: the photo button shows while the
			// trimmed text is empty, and the send button shows once there is text.
			boolean empty = StringUtil.isEmpty(s.toString().trim());
			View v = findViewById(R.id.ib_select_photo);
			v.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
			v = findViewById(R.id.btn_send);
			v.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
		}
	};

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked)
		{
			// cb_type switches between menu mode (unchecked, column bar shown) and input mode
			// (checked). In input mode, cb_audio chooses between the text field and the record
			// button. Example: checked with audio off and text present shows et_content and
			// btn_send and makes ib_select_photo invisible.
			if (buttonView.getId() == R.id.cb_type)
			{
				View v = findViewById(R.id.rl_select_photo);
				v.setVisibility(View.GONE);
				v = findViewById(R.id.rl_bottom);
				v.setBackgroundResource(isChecked ? R.drawable.bg_sp_info2
						: R.drawable.bg_msg_send);
				v = findViewById(R.id.ll_types);
				v.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				CheckBox cb = (CheckBox) findViewById(R.id.cb_audio);
				cb.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				EditText et = (EditText) findViewById(R.id.et_content);
				et.setVisibility(isChecked && !cb.isChecked() ? View.VISIBLE
						: View.GONE);
				if (!isChecked)
				{
					NormalUtil.hideSoftInput(mBaseActivity, et);
				}
				v = findViewById(R.id.rb_record);
				v.setVisibility(isChecked && cb.isChecked() ? View.VISIBLE
						: View.GONE);
				String content = et.getText().toString().trim();
				v = findViewById(R.id.ib_select_photo);
				v.setVisibility(isChecked && (cb.isChecked() || StringUtil.isEmpty(content)) ? View.VISIBLE
								: View.INVISIBLE);
				v = findViewById(R.id.btn_send);
				v.setVisibility(!isChecked || cb.isChecked() || StringUtil.isEmpty(content) ? View.INVISIBLE
								: View.VISIBLE);
			} else if (buttonView.getId() == R.id.cb_audio)
			{
				// Turning audio on stores the trimmed text in mTextString, clears the field and
				// hides the keyboard. Turning it off restores the text and reopens the keyboard,
				// unless a photo pick caused the change; then it saves the current text, hides the
				// keyboard and resets mSelectPhoto.
				if (isChecked)
				{
					View v = findViewById(R.id.rl_select_photo);
					v.setVisibility(View.GONE);
				}
				EditText et = (EditText) findViewById(R.id.et_content);
				et.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				if (!isChecked && !mSelectPhoto)
				{
					et.append(mTextString);
					et.requestFocus();
					NormalUtil.showSoftInput(mBaseActivity, et);
					moveToPosition(mMessages.size(), 100);
				} else
				{
					mTextString = et.getText().toString().trim();
					et.setText("");
					NormalUtil.hideSoftInput(mBaseActivity, et);
					mSelectPhoto = false;
				}
				View v = findViewById(R.id.rb_record);
				v.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				String content = et.getText().toString().trim();
				v = findViewById(R.id.ib_select_photo);
				v.setVisibility(!isChecked && !StringUtil.isEmpty(content) ? View.INVISIBLE : View.VISIBLE);
				v = findViewById(R.id.btn_send);
				v.setVisibility(isChecked || StringUtil.isEmpty(content) ? View.INVISIBLE : View.VISIBLE);
			}
		}
	};

	private SpColumnAdapter.OnClickSpSubColumnListener mOnClickSpSubColumnListener = new SpColumnAdapter.OnClickSpSubColumnListener()
	{
		@Override
		public void onClickSpSubColumn(SpColumnEntity column)
		{
			// A sub-column click runs like a top-level column, then the popup closes.
			clickColumnItem(column);
			dismissPopupWindow();
		}
	};

	private PersonalMessageAdapter.OnMessageOpertionListener mOnMessageOpertionListener = new PersonalMessageAdapter.OnMessageOpertionListener()
	{
		@Override
		public void onMessageOpertion(int type, MessageEntity data)
		{
			switch (type)
			{
			case PersonalMessageAdapter.TYPE_OPERTION_DELETE_ITEM:
				// A positive ID means the server holds the message, so it is deleted by request.
				// Otherwise it exists only locally: it is removed from the database, and the
				// conversation summary becomes the newest remaining message or is emptied.
				if (data.getID() > 0)
				{
					requestDeleteMessage(false, data, data.getBatchNumber(),
							data.getRecObject());
				} else
				{
					MessageSet.deleteMessage(mBaseActivity, data);
					boolean exist = LastMessageSet.isMessageExist(
							mBaseActivity, data.getRecObject());
					if (exist)
					{
						List<MessageEntity> list = MessageSet
								.getMessageEntitys(mBaseActivity,
										data.getRecObject(), Long.MAX_VALUE, 1);
						if (list.size() <= 0)
						{
							LastMessageSet.setMessageContentEmpty(
									mBaseActivity, data.getRecObject());
						} else
						{
							MessageEntity lastMsg = list.get(list.size() - 1);
							LastMessageSet.updateMessage(mBaseActivity, lastMsg);
						}

						// 发广播
						Intent intent = new Intent(
								BroadcastManager
										.getFullAction(
												mBaseActivity, 6));
						sendBroadcast(intent);
					}
					mPersonalMessageAdapter.removeMessage(data);
				}
				break;
			case PersonalMessageAdapter.TYPE_OPERTION_DELETE_ALL:
				// Delete-all sends batch number 0 and no entity. Its reply clears the list without
				// using mDeleteMessages.
				requestDeleteMessage(true, null, 0, mSpEntity.getSpCode() + "");
				break;
			case PersonalMessageAdapter.TYPE_OPERTION_RESEND:
				// Resend sets status 1, writes the message back to the database and refreshes its
				// row before sending with the resend flag set. Its existing batch number stays the
				// pending key.
				data.setMsgStatus(1);
				MessageSet.insertMessage(mBaseActivity, data);
				updateLastMessages(data);
				mPersonalMessageAdapter.notifyDataSetChanged();
				sendMessage(data, true);
				break;
			}
		}
	};

	private void clickColumnItem(SpColumnEntity column)
	{
		// mColumnId changes for every column type, so later outgoing messages carry the last
		// column clicked.
		mColumnId = column.getColumnID();
		int type = column.getDeveloperType();
		Intent intent;
		// Type 1 fetches the column's message, and type 2 parses its content as an integer and
		// passes it to XxtUtil.startActivity. Types 3 and 4 open WebActivity on the content URL
		// with token, svrid and orgCode appended using '&'. Any other type does nothing.
		switch (type)
		{
			case 1:
				requestColumnSpInfo(column.getColumnID());
				break;
			case 2:
				if (!StringUtil.isEmpty(column.getDeveloperContent()))
				{
					XxtUtil.startActivity(mBaseActivity,
							Integer.parseInt(column.getDeveloperContent()));
				}
				break;
			case 3:
				intent = new Intent(mBaseActivity, WebActivity.class);
				intent.putExtra("extra_title", mSpEntity.getName());
				intent.putExtra("extra_url",
						column.getDeveloperContent() + "&token="
								+ GlobalManager.getToken(mBaseActivity)
								+ "&svrid=" + mSpEntity.getSvrNumberId()
								+ "&orgCode="
								+ ShareManager.getUserSchoolCode(mBaseActivity));
				startActivity(intent);
				break;
			case 4:
				intent = new Intent(mBaseActivity, WebActivity.class);
				intent.putExtra("extra_title", mSpEntity.getName());
				intent.putExtra("extra_url",
						column.getDeveloperContent() + "&token="
								+ GlobalManager.getToken(mBaseActivity)
								+ "&svrid=" + mSpEntity.getSvrNumberId()
								+ "&orgCode="
								+ ShareManager.getUserSchoolCode(mBaseActivity));
				startActivity(intent);
				break;
		}
	}

	private void requestDeleteMessage(boolean deleteAll,
			MessageEntity msg, long batchNumber, String sn)
	{
		// A single delete registers its entity in mDeleteMessages before the request starts, so
		// the reply can find the row. For delete-all, msg is null and nothing is stored.
		showLoadingView();
		DeleteMessageRequest request = new DeleteMessageRequest(
				BaseEntity.class, GlobalManager.getToken(mBaseActivity), batchNumber,
				sn);
		DeleteMessageResponse response = new DeleteMessageResponse(deleteAll,
				sn);
		response.setMessageEntity(msg);
		if (msg != null)
		{
			mDeleteMessages.put(msg.getBatchNumber(), msg);
		}
		HttpManager.startRequest(mBaseActivity, request, response);
	}
}
