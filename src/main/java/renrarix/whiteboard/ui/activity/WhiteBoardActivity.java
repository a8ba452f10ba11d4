/*
 * Hosts a whiteboard session, either live or as a replay of a recorded dialog, as chosen by the
 * review extra. In live mode it builds UIControl, VoiceControl and XmppControl and joins them
 * through the callback objects declared here. In review mode it loads the recorded history, plays
 * the saved audio and replays the stored events on a 100 ms handler loop. An image goes from the
 * photo result to cropping, then to upload, then through the handler to the board. The
 * imageSending flag is the shared state, read by both the XMPP and the UI callbacks.
 */
package renrarix.whiteboard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.view.WindowManager;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.manager.MediaPlayerMachine;

import renrarix.whiteboard.entity.SyncStateEntity;
import renrarix.whiteboard.entity.XDrawEntity;
import renrarix.whiteboard.entity.XEntity;
import renrarix.whiteboard.entity.XImageClickEntity;
import renrarix.whiteboard.entity.XUrlEntity;
import renrarix.whiteboard.history.LoadHistoryTask;
import renrarix.whiteboard.http.response.SyncStateResponse;
import renrarix.whiteboard.manager.ImagePathManager;
import renrarix.whiteboard.manager.WhiteBoardManager;
import renrarix.whiteboard.ui.activity.whiteboard.UIControl;
import renrarix.whiteboard.ui.activity.whiteboard.VoiceControl;
import renrarix.whiteboard.ui.activity.whiteboard.XmppControl;
import renrarix.whiteboard.util.WbUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import util.base.ApplicationUtil;
import util.base.WakeLockManager;
import util.http.HttpResponse;
import util.image.ImageManager;
import util.selectimage.CropActivity;

public class WhiteBoardActivity extends WbBaseActivity
{
	/**
	 * Intent extra keys, all read once in initDatas before any control object is built.
	 */
	public static final String			EXTRA_REQUESTER				= "extra_requester";
	public static final String			EXTRA_REVIEW				= "extra_review";
	public static final String			EXTRA_DIALOGID				= "extra_dialogid";

	public static final int				REQUEST_TAKE_PHOTO			= 1;
	private static final int			REQUEST_CROP				= 2;

	/**
	 * Handler codes: upload result, start of replay audio, and one tick of event replay.
	 */
	private static final int			MSG_IMAGE_UPLOAD			= 1;
	private static final int			MSG_PLAY_AUDIO				= 2;
	private static final int			MSG_PLAY_HISTORY			= 3;

	private static final String			TAG							= "WhiteBoardActivity";

	private UIControl					uiControl;
	private XmppControl					xmppControl;
	private VoiceControl				voiceControl;

	private boolean						requester					= false;
	/**
	 * True only for replays; in that mode voiceControl is never created and no XMPP connection is
	 * started.
	 */
	private boolean						review						= false;
	private String						dialogId					= "";

	/**
	 * Each history line is "timestamp,body"; once loaded, the first line only supplies
	 * startTimestamp and is removed.
	 */
	private List<String>				history						= new ArrayList<String>();
	/**
	 * startTimestamp is the recorded start time; localStartTimestamp is the device time when
	 * replay began, so elapsed local time can be matched against recorded offsets.
	 */
	private long						startTimestamp				= 0;
	private long						localStartTimestamp			= 0;

	private LoadHistoryTask.LoadHistoryListener	loadHistoryListener		= new LoadHistoryTask.LoadHistoryListener()
																		{

																			@Override
																			public void loadHistorySuccess(List<String> result)
																			{
																				history = result;
																				startTimestamp = Long.parseLong(history.get(0).split(",")[0]);
																				localStartTimestamp = System.currentTimeMillis();
																				history.remove(0);
																				uiControl.refreshTime();
																				// Audio and event replay are started together so
																				// both run from the same localStartTimestamp.
																				handler.sendEmptyMessage(MSG_PLAY_AUDIO);
																				handler.sendEmptyMessage(MSG_PLAY_HISTORY);
																			}

																			@Override
																			public void loadHistoryFail()
																			{

																			}
																		};

	/**
	 * Set when the cropped image upload begins and cleared on upload failure, on a discarded
	 * duplicate or by stopSendImage; it is left set after a successful send.
	 */
	private boolean						imageSending				= false;
	/**
	 * Posts the result to the handler as MSG_IMAGE_UPLOAD, with arg1 1 for success (the URL in
	 * obj) and 2 for failure, so handleMessage does the UI work.
	 */
	private ImageUploadStatusListener	imageUploadStatusListener	= new ImageUploadStatusListener()
																		{

																			@Override
																			public void imageUploadComplete(String url)
																			{
																				Message msg = new Message();
																				msg.what = MSG_IMAGE_UPLOAD;
																				msg.arg1 = 1;
																				msg.obj = url;
																				handler.sendMessage(msg);
																			}

																			@Override
																			public void imageUploadFail()
																			{
																				Message msg = new Message();
																				msg.what = MSG_IMAGE_UPLOAD;
																				msg.arg1 = 2;
																				handler.sendMessage(msg);
																			}
																		};

	/**
	 * Lets XmppControl drive the UI and audio; the voice methods depend on voiceControl, which
	 * exists only in live mode.
	 */
	private XmppControl.XmppControlInterface xmppControlInterface = new XmppControl.XmppControlInterface()
	{

		@Override
		public void setButtonEnable(boolean enable)
		{
			uiControl.setButtonEnable(enable);
		}

		@Override
		public void refreshStatus()
		{
			uiControl.refreshStatus();
		}

		@Override
		public void refreshTime()
		{
			uiControl.refreshTime();
		}

		@Override
		public void showToast(int stringResId)
		{
			uiControl.showToast(stringResId);
		}

		@Override
		public void exitWhiteBoard(int type)
		{
			WhiteBoardActivity.this.exitWhiteBoard(type);
		}

		@Override
		public boolean isImageSending()
		{
			return imageSending;
		}

		@Override
		public void showCameraPrompt()
		{
			uiControl.showCameraPrompt();
		}

		@Override
		public List<XUrlEntity> getImageUrls()
		{
			return uiControl.getUrls();
		}

		@Override
		public void playMedia()
		{
			voiceControl.playMedia();
		}

		@Override
		public void stopMedia()
		{
			voiceControl.stopMedia();
		}

		@Override
		public void refreshXmppUi(XEntity xEntity)
		{
			uiControl.refreshXmppUi(xEntity);
		}

		@Override
		public void startRecord()
		{
			voiceControl.startRecord();
		}

	};

	/**
	 * Lets UIControl read session state; uiControl is built before xmppControl, so these methods
	 * must not run until onCreate has finished.
	 */
	private UIControl.UIInfoGetter			uiInfoGetter				= new UIControl.UIInfoGetter()
																		{

																			@Override
																			public boolean isImageSending()
																			{
																				return imageSending;
																			}

																			@Override
																			public XmppControl.WhiteBoardStatus getWhiteBoardStatus()
																			{
																				return xmppControl.getWhiteBoardStatus();
																			}

																			@Override
																			public void muteAllRemoteAudioStreams(boolean mute)
																			{
																				voiceControl.muteAllRemoteAudioStreams(mute);
																			}

																			@Override
																			public void muteLocalAudioStream(boolean mute)
																			{
																				voiceControl.muteLocalAudioStream(mute);

																			}

																			@Override
																			public boolean getMute()
																			{
																				return voiceControl.getMute();
																			}

																			@Override
																			public void setMute(boolean mute)
																			{
																				voiceControl.setMute(mute);

																			}

																			@Override
																			public void exitWhiteBoard(int type)
																			{
																				WhiteBoardActivity.this.exitWhiteBoard(type);
																			}

																			@Override
																			public void stopSendImage()
																			{
																				// Tells XMPP to abandon the send first, then clears
																				// the flag so the UI allows a new image.
																				xmppControl.stopSendImage();
																				imageSending = false;
																			}

																		};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ApplicationUtil.setFullScreen(this);
		super.onCreate(savedInstanceState);
		// Lets the session show above the lock screen and wake the display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.whiteboard_activity_whiteboard);
		initDatas();
		// Built first because both control objects forward their UI calls to uiControl.
		uiControl = new UIControl(uiInfoGetter, this, requester);
		if (!review)
		{
			uiControl.initViews();
		}
		else
		{
			uiControl.initWBImageView();
		}
		uiControl.setTime();
		uiControl.setPage();
		xmppControl = new XmppControl(xmppControlInterface, this, requester);
		// Review mode skips voice and XMPP entirely; LoadHistoryTask reports back through
		// loadHistoryListener.
		if (!review)
		{
			voiceControl = new VoiceControl(this);
			voiceControl.initAgora();
			xmppControl.initXmpp();
			xmppControl.registerNetworkStatusChangedBoardcast();
		}
		else
		{
			LoadHistoryTask task = new LoadHistoryTask(this, dialogId);
			task.setLoadHistoryListener(loadHistoryListener);
			task.start();
		}
		ImageManager.destory();
	}

	private void initDatas()
	{
		requester = getIntent().getBooleanExtra(EXTRA_REQUESTER, false);
		review = getIntent().getBooleanExtra(EXTRA_REVIEW, false);
		dialogId = getIntent().getStringExtra(EXTRA_DIALOGID);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// The wake lock is held only between onResume and onPause.
		WakeLockManager.releaseWakeLock();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		WakeLockManager.acquireWakeLock(this, PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		ImagePathManager.destory();
		ImageManager.destory();
		// Removing MSG_PLAY_HISTORY ends the self-rescheduling replay loop once the activity is
		// gone.
		handler.removeMessages(MSG_IMAGE_UPLOAD);
		handler.removeMessages(MSG_PLAY_HISTORY);
		uiControl.onDestory();
		xmppControl.onDestory();
		if (!review)
		{
			// voiceControl is null in review mode, hence the guard.
			voiceControl.onDestory();
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		case MSG_IMAGE_UPLOAD:
			// Only one image is kept: if a URL already exists the new one is dropped and the
			// button is re-enabled. Otherwise it is added, shown and sent over both channels.
			if (msg.arg1 == 1)
			{
				XUrlEntity entity = new XUrlEntity(msg.obj.toString());
				if (uiControl.getUrls().size() >= 1)
				{
					imageSending = false;
					uiControl.setSelectImageButtonEnable(true);
				}
				else
				{
					uiControl.getUrls().add(entity);
					uiControl.refreshImages();
					WhiteBoardManager.sendImageMessage(this, false, uiControl.getUrls());
					xmppControl.sendImage();
				}
			}
			else if (msg.arg1 == 2)
			{
				imageSending = false;
				uiControl.setSelectImageButtonEnable(true);
			}
			break;
		case MSG_PLAY_AUDIO:
			// The recorded audio sits in the history folder under the dialog id with a .wav
			// extension.
			String path = WbUtil.getHistoryPath(this) + dialogId + ".wav";
			MediaPlayerMachine.playMedia(this, path);
			break;
		case MSG_PLAY_HISTORY:
			// replay every recorded event whose offset from the start has already elapsed
			long currentTimestamp = System.currentTimeMillis();
			// Assumes lines are in time order, because the loop stops at the first line not yet
			// due. Example: startTimestamp 1000 and a line at 3500 give an offset of 2500, so it
			// stays queued at 2000 ms into replay and is applied at the first tick past 2500 ms.
			for (int i = 0; i < history.size(); i++)
			{
				String str = history.get(i);
				int index = str.indexOf(",");
				long timestamp = Long.parseLong(str.substring(0, index));
				long timeInterval = currentTimestamp - localStartTimestamp;
				if (timestamp - startTimestamp <= timeInterval)
				{
					String body = str.substring(index + 1, str.length());
					try
					{
						XEntity.Event event = XEntity.getEvent(body);
						if (event == XEntity.Event.clickimage)
						{
							XImageClickEntity xImageClickEntity = new XImageClickEntity();
							xImageClickEntity.parseEntity(body);
							uiControl.clickSmallImage(xImageClickEntity.getImageId(), dialogId);
						}
						else if (event == XEntity.Event.draw)
						{
							XDrawEntity xDrawEntity = new XDrawEntity();
							xDrawEntity.parseEntity(body);
							// Draw events other than images go through the normal XMPP parser. An
							// image event is applied only when its URL count differs from the
							// board's, and it then selects the last image.
							if (xDrawEntity.getType() != XDrawEntity.Type.image)
							{
								xmppControl.parseXmppMessage(body);
							}
							else if (xDrawEntity.getUrls().size() != uiControl.getUrls().size())
							{
								uiControl.setUrls(xDrawEntity.getUrls());
								uiControl.refreshImages();
								uiControl.clickSmallImage(uiControl.getUrls().size() - 1, dialogId);

							}
						}
						else
						{
							xmppControl.parseXmppMessage(body);
						}
						// Stepping i back keeps the next line from being skipped after removal. A
						// line that throws JSONException is not removed and is retried on every
						// tick.
						history.remove(i);
						i--;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					break;
				}
			}
			// Runs again every 100 ms, even after history is empty, until onDestroy removes the
			// message.
			handler.sendEmptyMessageDelayed(MSG_PLAY_HISTORY, 100);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back only closes a replay; a live session is ignored here and ends through
		// exitWhiteBoard.
		if (review)
		{
			finish();
		}
	}

	@Override
	protected void onHttpSuccess(HttpResponse response)
	{
		super.onHttpSuccess(response);
		if (response instanceof SyncStateResponse)
		{
			SyncStateEntity syncStateEntity = (SyncStateEntity) response.getBaseEntity();
			// When the synced dialog state is 2, the session is closed with exit type 7.
			if (syncStateEntity.getDialogState() == 2)
			{
				exitWhiteBoard(7);
			}
		}
	}

	/**
	 * Logs out of XMPP, then sends the bye request with the given type, then closes the activity.
	 */
	private void exitWhiteBoard(int type)
	{
		xmppControl.logout();
		WhiteBoardManager.getInstance(this).requestBye(type);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if (requestCode == REQUEST_TAKE_PHOTO)
			{
				// The photo result carries a list of paths; only the first is passed on to
				// CropActivity.
				ArrayList<String> list = data.getStringArrayListExtra("extra_urls");
				Intent in = new Intent(this, CropActivity.class);
				in.putExtra("extra_path", list.get(0));
				startActivityForResult(in, REQUEST_CROP);
			}
			else if (requestCode == REQUEST_CROP)
			{
				String path = data.getStringExtra("extra_path");
				// The flag is set and the button disabled before the upload starts, so a second
				// image cannot be started while this one is in flight.
				imageSending = true;
				uiControl.setSelectImageButtonEnable(false);
				WhiteBoardManager.uploadImage(this, path, imageUploadStatusListener);
			}
		}
	}

	@Override
	protected String getHttpCallbackTag()
	{
		return TAG;
	}

	/**
	 * Upload results are delivered here and handed to handleMessage through the handler.
	 */
	public interface ImageUploadStatusListener
	{
		public void imageUploadComplete(String url);

		public void imageUploadFail();
	}
}
