/*
 * Binds a chat conversation's list of MessageEntity objects to ListView rows, giving sent and
 * received messages separate layouts for text, image, audio, video, service-account articles and
 * call or whiteboard records. getItemViewType turns each message's send flag and numeric type into
 * one of 17 row kinds, and getView sends that kind to a matching builder. Each builder first calls
 * initConvertView (or inflates its own layout) to get a tagged ViewHolder, then fills the shared
 * header with setTime, setAvatar and setMessageStatus. Row gestures open viewers, play audio,
 * start calls, or open the long-press dialog, which reports delete, clear, share and resend
 * choices to the registered OnMessageOpertionListener. The adapter keeps audio playback state on
 * the entities themselves and redraws with notifyDataSetChanged.
 */
package com.renrarix.scjy.ui.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.message.MessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.chat.ChatEntity;
import com.renrarix.scjy.data.entity.sp.SpMsgEntity;
import com.renrarix.scjy.http.request.chat.StartVideoCallRequest;
import com.renrarix.scjy.http.request.chat.StartVoiceCallRequest;
import com.renrarix.scjy.http.response.chat.StartVideoCallResponse;
import com.renrarix.scjy.http.response.chat.StartVoiceCallResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.account.WebActivity;
import com.renrarix.scjy.ui.activity.addressbook.StudentInfoActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.io.FileUtil;
import com.renrarix.scjy.util.manager.MediaPlayerMachine;
import com.renrarix.scjy.util.network.downloads.FileDownloadManager;
import com.renrarix.scjy.util.network.downloads.FileTask;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.VideoViewActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.AudioPlayButton;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;
import com.renrarix.scjy.util.umeng.UmShareManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * ListView adapter for one conversation; rows are rebuilt from mMessages on every getView call and
 * never cache message data in the views beyond the ViewHolder lookups.
 */
public class PersonalMessageAdapter extends BaseAdapter {
	
	/**
	 * Row kinds returned by getItemViewType; they must stay in the range 0 to VIEW_COUNT - 1
	 * because ListView indexes its recycle bins by them.
	 */
	private static final int VIEW_TEXT_NO_TYPE_SEND = 0;
	private static final int VIEW_TEXT_NO_TYPE_RECEIVE = 1;
	private static final int VIEW_TEXT_SEND = 2;
	private static final int VIEW_TEXT_RECEIVE = 3;
	private static final int VIEW_IMAGE_SEND = 4;
	private static final int VIEW_IMAGE_RECEIVE = 5;
	private static final int VIEW_AUDIO_SEND = 6;
	private static final int VIEW_AUDIO_RECEIVE = 7;
	private static final int VIEW_SP_RECEIVE = 8;
	private static final int VIEW_VIDEO_SEND = 9;
	private static final int VIEW_VIDEO_RECEIVE = 10;
	private static final int VIEW_VIDEO_CHAT_SEND = 11;
	private static final int VIEW_VIDEO_CHAT_RECEIVE = 12;
	private static final int VIEW_VOICE_CHAT_SEND = 13;
	private static final int VIEW_VOICE_CHAT_RECEIVE = 14;
	private static final int VIEW_WHITEBOARD_SEND = 15;
	private static final int VIEW_WHITEBOARD_RECEIVE = 16;
	
	/**
	 * Number of distinct row kinds (0 through 16), reported by getViewTypeCount; adding a kind
	 * means raising this value too.
	 */
	private static final int VIEW_COUNT = 17;
	
	/**
	 * Operation codes passed to OnMessageOpertionListener.onMessageOpertion from the long-press
	 * dialog.
	 */
	public static final int TYPE_OPERTION_DELETE_ITEM = 1;
	public static final int TYPE_OPERTION_DELETE_ALL = 2;
	public static final int TYPE_OPERTION_RESEND = 3;
	public static final int TYPE_OPERTION_UMENG_SHARE = 4;
	
	/**
	 * Backing list; setMessages stores the caller's list reference itself, so removeMessage and
	 * the audio flags change that same list.
	 */
	private List<MessageEntity> mMessages = new ArrayList<MessageEntity>();
	private BaseActivity mBaseActivity;
	private LayoutInflater mLayoutInflater;
	private OnMessageOpertionListener mOnMessageOpertionListener;
	//友盟分享
	private UmShareManager umShareManager ;
	/**
	 * Bitmap taken from an image row on long press and handed to umShareManager so the share
	 * option has a picture to send.
	 */
	private  Bitmap shareitmap = null ;
	
	/**
	 * Takes the inflater from the activity's system services; the activity is also used for
	 * strings, intents and image registration.
	 */
	public PersonalMessageAdapter(BaseActivity baseActivity) {
		this.mBaseActivity = baseActivity;
		
		this.mLayoutInflater = (LayoutInflater)baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	//友盟分享
	public void setUmShareManager(UmShareManager umShareManager) {
		this.umShareManager = umShareManager ;
      }
	
	public void setOnMessageOpertionListener(OnMessageOpertionListener onMessageOpertionListener) {
		this.mOnMessageOpertionListener = onMessageOpertionListener;
	}
	
	/**
	 * Removes by equals() and redraws; a message not in the list leaves it unchanged but still
	 * triggers a redraw.
	 */
	public void removeMessage(MessageEntity message) {
		mMessages.remove(message);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the whole list and redraws; passing null would fail in getCount on the next layout.
	 */
	public void setMessages(List<MessageEntity> messages) {
		this.mMessages = messages;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return mMessages.size();
	}

	/**
	 * Returns no entity and a constant id, so callers must read messages through mMessages rather
	 * than through getItem.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * ListView keeps one recycle bin per kind, so convertView handed to getView normally comes
	 * from a row of the same kind.
	 */
	public int getViewTypeCount() {
		return VIEW_COUNT;
	}
	
	/**
	 * Chooses the row kind from the send flag and getMsgType; for example a received type 6
	 * becomes VIEW_SP_RECEIVE, while a sent type 6 has no send case and falls to
	 * VIEW_TEXT_NO_TYPE_SEND.
	 */
	public int getItemViewType(int position) {
		int type = 0;
		
		MessageEntity message = mMessages.get(position);
		
		// Outgoing messages: types 1 and 3 both share the plain text bubble; any type without a
		// case gets the "unknown type" text row.
		if (message.isSend()) {
			switch (message.getMsgType()) {
			case 1:
			case 3:
				type = VIEW_TEXT_SEND;
				break;
			case 2:
				type = VIEW_IMAGE_SEND;
				break;
			case 4:
				type = VIEW_AUDIO_SEND;
				break;
			case 5:
				type = VIEW_VIDEO_SEND;
				break;
			case 9:
				type = VIEW_VOICE_CHAT_SEND;
				break;
			case 10:
				type = VIEW_VIDEO_CHAT_SEND;
				break;
			case 11:
				type = VIEW_WHITEBOARD_SEND;
				break;
			default:
				type = VIEW_TEXT_NO_TYPE_SEND;
				break;
			}
		} else {
			// Incoming messages: same mapping as outgoing plus type 6, which is only rendered for
			// received messages.
			switch (message.getMsgType()) {
			case 1:
				type = VIEW_TEXT_RECEIVE;
				break;
			case 2:
				type = VIEW_IMAGE_RECEIVE;
				break;
			case 3:
				type = VIEW_TEXT_RECEIVE;
				break;
			case 4:
				type = VIEW_AUDIO_RECEIVE;
				break;
			case 5:
				type = VIEW_VIDEO_RECEIVE;
				break;
			case 6:
				type = VIEW_SP_RECEIVE;
				break;
			case 9:
				type = VIEW_VOICE_CHAT_RECEIVE;
				break;
			case 10:
				type = VIEW_VIDEO_CHAT_RECEIVE;
				break;
			case 11:
				type = VIEW_WHITEBOARD_RECEIVE;
				break;
			default:
				type = VIEW_TEXT_NO_TYPE_RECEIVE;
				break;
			}
		}
		
		return type;
	}

	/**
	 * Dispatches on the row kind; the two "no type" kinds reuse the text builders with
	 * isNoThisType = true so they show an error string instead of the content.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		switch (type) {
		// Voice call, video call and whiteboard records all go to getChatSendView or
		// getChatReceiveView, which tell them apart again by row kind.
		case VIEW_TEXT_NO_TYPE_SEND:
			convertView = getTextSendView(position, true, convertView, parent);
			break;
		case VIEW_TEXT_NO_TYPE_RECEIVE:
			convertView = getTextReceiveView(position, true, convertView, parent);
			break;
		case VIEW_TEXT_SEND:
			convertView = getTextSendView(position, false, convertView, parent);
			break;
		case VIEW_TEXT_RECEIVE:
			convertView = getTextReceiveView(position, false, convertView, parent);
			break;
		case VIEW_IMAGE_SEND:
			convertView = getImageSendView(position, convertView, parent);
			break;
		case VIEW_IMAGE_RECEIVE:
			convertView = getImageReceiveView(position, convertView, parent);
			break;	
		case VIEW_VIDEO_SEND:
			convertView = getVideoSendView(position, convertView, parent);
			break;
		case VIEW_VIDEO_RECEIVE:
			convertView = getVideoReceiveView(position, convertView, parent);
			break;
		case VIEW_AUDIO_SEND:
			convertView = getAudioSendView(position, convertView, parent);
			break;
		case VIEW_AUDIO_RECEIVE:
			convertView = getAudioReceiveView(position, convertView, parent);
			break;
		case VIEW_SP_RECEIVE:
			convertView = getSpReceiveView(position, convertView, parent);
			break;
		case VIEW_VOICE_CHAT_SEND:
		case VIEW_VIDEO_CHAT_SEND:
		case VIEW_WHITEBOARD_SEND:
			convertView = getChatSendView(position, convertView, parent);
			break;
		case VIEW_VOICE_CHAT_RECEIVE:
		case VIEW_VIDEO_CHAT_RECEIVE:
		case VIEW_WHITEBOARD_RECEIVE:
			convertView = getChatReceiveView(position, convertView, parent);
			break;
		default:
			break;
		}
		
		return convertView;
	}	
	
	/**
	 * Decides whether the time header shows by adding up gaps since the last shown header and
	 * showing it once the total reaches five minutes.
	 */
	private void setTime(ViewHolder holder, MessageEntity message, int position) {
		boolean isShowTime = true;
		// The label text is always set; only its visibility depends on the gap rule below.
		String strTime = XxtUtil.getMessageTime(message.getBatchNumber());
		// Relies on the previous row's pertime as last stored here, so rows bound out of order can
		// yield different headers.
		if (position > 0) {
			MessageEntity perMessage = mMessages.get(position - 1);
			// Difference of batch numbers, compared below with 5 * 60 * 1000, so they are treated
			// as milliseconds; a negative gap (out-of-order list) is clamped to zero.
			long perTime = message.getBatchNumber() - perMessage.getBatchNumber();
			if (perTime <= 0) {
				perTime = 0;
			}
			// Example: previous pertime 0, messages two minutes apart: the next row stores 120000
			// and hides its time, the one after 240000 and hides, the third reaches 360000, shows
			// its time and resets to 0.
			message.setPertime(perMessage.getPertime() + perTime);

			if (message.getPertime() < 5 * 60 * 1000) {
				isShowTime = false;
			} else {
				message.setPertime(0);
			}
			// A message already flagged to display its time always shows it and restarts the
			// running total from zero.
			if (message.isDisplayTime()) {
				isShowTime = true;
				message.setPertime(0);
			}
		} else {
			// The first row always shows its time and is flagged so it keeps doing so; its pertime
			// is left as stored on the entity.
			message.setDisplayTime(true);
		}

		holder.tvTime.setVisibility(isShowTime ? View.VISIBLE : View.GONE);
		holder.tvTime.setText(strTime);
	}
	
	/**
	 * Sets a default avatar from the account number, then requests a round network image: the
	 * service-account logo URL (number plus "_0") when the default was the logo drawable,
	 * otherwise the user avatar URL.
	 */
	private void setAvatar(ViewHolder holder, final String sn, final MessageEntity message) {
		String url;
		//set default avatar
		int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity, sn);
		holder.divPhoto.setBackgroundResource(resId);
		// Kindergarten builds use a different logo drawable, so the logo check compares against
		// ic_sp_logo_kid there and ic_sp_logo otherwise.
		if (XxtUtil.isKindergarten(mBaseActivity)) {
			if (resId == R.drawable.ic_sp_logo_kid) {
				url = XxtUtil.getSpLogoUrl(mBaseActivity, sn + "_0", true);
				mBaseActivity.addBroadcastView(holder.divPhoto);
				holder.divPhoto.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divPhoto.requestImage(url);
			} else {
				url = XxtUtil.getAvatarUrl(mBaseActivity, sn, true);
				mBaseActivity.addBroadcastView(holder.divPhoto);
				holder.divPhoto.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divPhoto.requestImage(url);
			}
		} 
		else {
			if (resId == R.drawable.ic_sp_logo) {
				url = XxtUtil.getSpLogoUrl(mBaseActivity, sn + "_0", true);
				mBaseActivity.addBroadcastView(holder.divPhoto);
				holder.divPhoto.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divPhoto.requestImage(url);
			} else {
				url = XxtUtil.getAvatarUrl(mBaseActivity, sn, true);
				mBaseActivity.addBroadcastView(holder.divPhoto);
				holder.divPhoto.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divPhoto.requestImage(url);
			}
		}
		//set click
		if (!message.isSend() && XxtUtil.isTeacherAccount(mBaseActivity) && !XxtUtil.isSPAccount(mBaseActivity, sn) && !sn.equals("999990003")) {
			// Only received messages, on a teacher account, from a sender that is not a service
			// account or the one excluded number, get an avatar tap that opens the student's
			// profile with messaging enabled.
			holder.divPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mBaseActivity, StudentInfoActivity.class);
					intent.putExtra("extra_sn", sn);
					intent.putExtra("extra_type_send_sms", true);
					mBaseActivity.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Status 3 shows the status icon (the same status that adds "resend" to the dialog); status 1
	 * shows the progress bar; other values hide both.
	 */
	private void setMessageStatus(ViewHolder holder, MessageEntity message) {
		boolean isSendFail = message.getMsgStatus() == 3;
		holder.ivStatus.setVisibility(isSendFail ? View.VISIBLE : View.GONE);
		
		boolean isShowProgressBar = message.getMsgStatus() == 1 ? true : false;
		holder.pb.setVisibility(isShowProgressBar ? View.VISIBLE : View.GONE);
	}

	/**
	 * Builds the long-press menu and maps the tapped index back to an action; text enables share
	 * and copy, image enables share only.
	 */
	private void showOpertionDialog(final boolean text,final boolean image, final MessageEntity msg) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Indices follow the build order below: 0 delete, 1 clear, 2 share if text or
				// image, 3 copy if text, and resend appended last when status is 3.
				if (which == 0) {
					if (mOnMessageOpertionListener != null) {
						mOnMessageOpertionListener.onMessageOpertion(TYPE_OPERTION_DELETE_ITEM, msg);
					}
				} 
				//all 删除
				else if (which == 1) {
					if (mOnMessageOpertionListener != null) {
						mOnMessageOpertionListener.onMessageOpertion(TYPE_OPERTION_DELETE_ALL, msg);
					}
				} 
				else if (which == 3 && text) {
					 // Index 3 means copy only for text rows; for an image row index 3 is resend
					 // and falls through to the last branch.
					 ClipboardManager cmb = (ClipboardManager) mBaseActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
				       //将文本内容放到系统剪贴板里。
				       cmb.setText(msg.getSmsContent());
				}
				//友盟分享
				else if(which == 2 && (text || image) ){
					// Index 2 is share only when text or image added it; for audio, video or
					// service rows index 2 is resend.
					if (mOnMessageOpertionListener != null) {
						mOnMessageOpertionListener.onMessageOpertion(TYPE_OPERTION_UMENG_SHARE, msg);
					}
				}
				
				else {
					// Every remaining index is resend, e.g. index 4 for a failed text message, or
					// index 2 for a failed audio message.
					if (mOnMessageOpertionListener != null) {
						mOnMessageOpertionListener.onMessageOpertion(TYPE_OPERTION_RESEND, msg);
					}
				}
			}
		};
		
		String delete = mBaseActivity.getString(R.string.delete);
		String clear = mBaseActivity.getString(R.string.clear);
		//友盟分享
		String umengshare = mBaseActivity.getString(R.string.umeng_share);
		//复制
		final String shareText = mBaseActivity.getString(R.string.copy);
		// The order of additions here defines the index mapping the listener above relies on;
		// reordering them requires changing both.
		List<String> opertions = new ArrayList<String>();
		opertions.add(delete);
		opertions.add(clear);
		// Share comes before copy, so a text row's menu is delete, clear, share, copy, then resend
		// if failed.
		if(image || text){
	    opertions.add(umengshare);
		}
		if (text) {
			opertions.add(shareText);
		}
		// Resend is offered only for status 3, matching the status icon shown by setMessageStatus.
		if (msg.getMsgStatus() == 3) {
			opertions.add(mBaseActivity.getString(R.string.resend));
		}
		String strs[] = new String[opertions.size()];
		for (int i = 0; i < opertions.size(); i++) {
			strs[i] = opertions.get(i);
		}
		
		// The dialog title is the conversation partner's name from the message.
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		builder.setTitle(msg.getRecObjectName());
		builder.setItems(strs, listener);
		builder.create().show();
	}
	
	// type is the message type the recycled view has to match
	private View initConvertView(View convertView, int conId, int type) {
		// A recycled row is reused only if its holder already holds the widget this kind needs:
		// content text for types 1, 9, 10 and 11, image view for 2 and 5, audio button for 4.
		if (convertView != null && convertView.getTag() != null) {
			// Any other type value, or a holder missing the widget, falls through to a fresh
			// inflation below.
			if (type == 1 || type == 9 || type == 10 || type == 11) {
				ViewHolder holder = (ViewHolder)convertView.getTag();
				if (holder.tvContent != null) {
					return convertView;
				}
			}
			else if (type == 2) {
				ViewHolder holder = (ViewHolder)convertView.getTag();
				if (holder.divImage != null) {
					return convertView;
				}
			}
			else if (type == 4) {
				ViewHolder holder = (ViewHolder)convertView.getTag();
				if (holder.apbAudioPlay != null) {
					return convertView;
				}
			}
			else if (type == 5) {
				ViewHolder holder = (ViewHolder)convertView.getTag();
				if (holder.divImage != null) {
					return convertView;
				}
			}
		}

		// Fresh rows look up every widget the send and receive layouts may contain; ids absent
		// from the given layout leave those fields null, which is what the reuse check above
		// tests.
		ViewHolder holder = new ViewHolder();
		
		convertView = mLayoutInflater.inflate(conId, null);
		
		holder.tvTime = (TextView)convertView.findViewById(R.id.tv_msg_time);
		holder.pb = (ProgressBar)convertView.findViewById(R.id.pb);
		holder.ivStatus = (ImageView)convertView.findViewById(R.id.iv_status);
		holder.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
		
		holder.divPhoto = (DynamicImageView)convertView.findViewById(R.id.div_photo);
		holder.divImage = (DynamicImageView)convertView.findViewById(R.id.div_image);
		holder.tvAudioTime = (TextView)convertView.findViewById(R.id.tv_audio_time);
		holder.rlContent = (RelativeLayout)convertView.findViewById(R.id.rl_content);
		holder.apbAudioPlay = (AudioPlayButton)convertView.findViewById(R.id.apb_audio_play);
		holder.ivAudioUnread = (ImageView)convertView.findViewById(R.id.iv_audio_unread);
		holder.ivVideoPlay = (ImageView)convertView.findViewById(R.id.iv_video_play);
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	/**
	 * Sent text row: header from setTime, own avatar from the logged-in account number, and send
	 * status, then the text or the type error string.
	 */
	private View getTextSendView(int position, boolean isNoThisType, View convertView, ViewGroup parent) {
		convertView = initConvertView(convertView, R.layout.item_msg_text_send, 1);
		
		final MessageEntity message = mMessages.get(position);
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		setTime(holder, message, position);
		setAvatar(holder, GlobalManager.getSN(mBaseActivity), message);
		setMessageStatus(holder, message);
		
		// For an unknown message type the raw content is not shown; the localized error string
		// takes its place.
		String content = isNoThisType ? mBaseActivity.getString(R.string.message_type_err) : message.getSmsContent();
		
		holder.tvContent.setText(content);
		
		// Returns false so the long press is not consumed; the dialog still opens with copy and
		// share available.
		holder.tvContent.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				showOpertionDialog(true,false, message);
				return false;
			}
		});
		
		return convertView;
	}
	
	private View getTextReceiveView(int position, boolean isNoThisType, View convertView, ViewGroup parent) {
		convertView = initConvertView(convertView, R.layout.item_msg_text_receive, 1);
		
		final MessageEntity message = mMessages.get(position);
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		setTime(holder, message, position);
		setAvatar(holder, message.getRecObject(), message);
		setMessageStatus(holder, message);
		
		String content = isNoThisType ? mBaseActivity.getString(R.string.message_type_err) : message.getSmsContent();
		
		holder.tvContent.setText(content);
		
		holder.tvContent.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				showOpertionDialog(true,false, message);
				return false;
			}
		});
		
		return convertView;
	}
	

	/**
	 * Sent image row: shows the server copy when only a server id is known, otherwise the local
	 * file; tap opens a gallery of all images, long press offers sharing.
	 */
	private View getImageSendView(int position,View convertView, ViewGroup parent) {
		convertView = initConvertView(convertView, R.layout.item_msg_image_send, 2);
		
		final MessageEntity message = mMessages.get(position);
		
		final ViewHolder holder = (ViewHolder)convertView.getTag();
		
		setTime(holder, message, position);
		setAvatar(holder, GlobalManager.getSN(mBaseActivity), message);
		setMessageStatus(holder, message);
		
		// The image view is registered with the activity via addBroadcastView before it requests
		// an image.
		mBaseActivity.addBroadcastView(holder.divImage);
		
		// Non-empty content with no local file means the image exists only on the server, so its
		// thumbnail URL is requested; otherwise the local path is loaded.
		if (!StringUtil.isEmpty(message.getSmsContent()) && FileUtil.isEmptyFile(message.getFilePath())) {
			String url = XxtUtil.getMsgImageUrl(mBaseActivity, message.getSmsContent(), true);
			holder.divImage.requestImage(url);
		} else {
			holder.divImage.requestImage(message.getFilePath(), "");
		}
		
		// Builds the gallery from every type 2 message in list order, each entry followed by a
		// comma, preferring the local file over the full-size server URL.
		holder.divImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String urls = "";
				int pos = 0;
				int count = 0;
				
				// pos is the gallery index of the last image whose content equals the tapped one;
				// e.g. list text, image A, text, image B with B tapped gives urls "A,B," and pos
				// 1.
				for (MessageEntity msg : mMessages) {
					if (msg.getMsgType() == 2) {
						if (msg.getSmsContent().equals(message.getSmsContent())) {
							pos = count;
						}
						if (!FileUtil.isEmptyFile(msg.getFilePath())) {
							urls += msg.getFilePath()+ ",";
						} else {
							String url = XxtUtil.getMsgImageUrl(mBaseActivity, msg.getSmsContent(), false);
							urls += url + ",";
						}
						count++;
					}
				}
				
				// The viewer gets the comma-joined string, the start index, and a fallback
				// drawable for entries that fail to load.
				Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
				intent.putExtra("extra_urls", urls);
				intent.putExtra("extra_pos", pos);
				intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
				mBaseActivity.startActivity(intent);
			}
		});
		//友盟分享
		holder.divImage.setOnLongClickListener(new OnLongClickListener() {
			// Hands the currently shown bitmap to the share manager before opening the menu;
			// setUmShareManager must have been called first, and a row with no bitmap yet leaves
			// the previous share bitmap in place.
			public boolean onLongClick(View v) {
				shareitmap =  holder.divImage.getSrcBitmap();
				if(shareitmap!=null){
					umShareManager.setBitmap(shareitmap);
				}
				showOpertionDialog(false, true, message);
				return true;
			}
		});
		
		return convertView;
	}
	
	/**
	 * Received image row: same flow as the sent one, but always loads from the server and uses a
	 * different URL builder when the sender is a service account.
	 */
	private View getImageReceiveView(int position, View convertView, ViewGroup parent) {
		convertView = initConvertView(convertView, R.layout.item_msg_image_receive, 2);
		
		final MessageEntity message = mMessages.get(position);
		final ViewHolder holder = (ViewHolder)convertView.getTag();
		
		setTime(holder, message, position);
		setAvatar(holder, message.getRecObject(), message);
		setMessageStatus(holder, message);
		
		mBaseActivity.addBroadcastView(holder.divImage);
		String url = XxtUtil.getMsgImageUrl(mBaseActivity, message.getSmsContent(), true);
		// Service accounts' images are fetched through getImageUrl instead of getMsgImageUrl.
		if (XxtUtil.isSPAccount(mBaseActivity, message.getRecObject())) {
			url = XxtUtil.getImageUrl(mBaseActivity, message.getSmsContent(), 23, true);
		}
		holder.divImage.requestImage(url);
		
		holder.divImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String urls = "";
				int pos = 0;
				int count = 0;
				
				for (MessageEntity msg : mMessages) {
					if (msg.getMsgType() == 2) {
						if (msg.getSmsContent().equals(message.getSmsContent())) {
							pos = count;
						}
						if (!FileUtil.isEmptyFile(msg.getFilePath())) {
							urls += msg.getFilePath() + ",";
						} else {
							String url = XxtUtil.getMsgImageUrl(mBaseActivity, msg.getSmsContent(), false);
							// The service-account check uses the tapped message's sender for every
							// gallery entry, so all server URLs in the gallery follow that
							// sender's URL style.
							if (XxtUtil.isSPAccount(mBaseActivity, message.getRecObject())) {
								url = XxtUtil.getImageUrl(mBaseActivity, msg.getSmsContent(), 23, false);
							}
							urls += url + ",";
						}
						count++;
					}
				}
				
				Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
				intent.putExtra("extra_urls", urls);
				intent.putExtra("extra_pos", pos);
				intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
				mBaseActivity.startActivity(intent);
			}
		});
		//友盟分享
		holder.divImage.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				shareitmap = holder.divImage.getSrcBitmap() ;
				if(shareitmap!=null){
					  umShareManager.setBitmap(shareitmap) ;
				}
				showOpertionDialog(false, true, message);
				return true;
			}
		});
		
		return convertView;
	}

	/**
	 * Sent voice row: shows duration, sizes the bubble to it, pre-downloads the audio, and toggles
	 * playback on tap.
	 */
	private View getAudioSendView(int position, View convertView, ViewGroup parent) {
		convertView = initConvertView(convertView, R.layout.item_msg_audio_send, 4);
		
		final MessageEntity message = mMessages.get(position);
		
		ViewHolder holder = (ViewHolder)convertView.getTag();

		setTime(holder, message, position);
		setAvatar(holder, GlobalManager.getSN(mBaseActivity), message);
		setMessageStatus(holder, message);
		
		// Audio content has the form "seconds,tagId"; when the entity has no duration the first
		// field is parsed, e.g. "8,abc" gives 8.
		int during = message.getDuring();
		if (during <= 0 && !StringUtil.isEmpty(message.getSmsContent())) {
			during = Integer.parseInt(message.getSmsContent().split("\\,")[0]);
		}
		holder.tvAudioTime.setText(XxtUtil.getRecordDuringString(during));
		
		float scale = mBaseActivity.getResources().getDisplayMetrics().density;
		
		// Width in dp from getAudioLayoutWidth converted to pixels with rounding: 140 dp at
		// density 2.0 gives 280.5, stored as 280.
		int width = getAudioLayoutWidth(during);
		holder.rlContent.getLayoutParams().width = (int)(width * scale + 0.5f);
		
		// The second comma field is the server tag; if its cached download file is empty the
		// download is queued now, so a later tap can play it.
		if (!StringUtil.isEmpty(message.getSmsContent())) {
			String tagId = message.getSmsContent().split("\\,")[1];
			String url = XxtUtil.getMsgAudioUrl(mBaseActivity, tagId);
			
			FileTask task = new FileTask(url);
			task.setFileType(FileTask.FileType.AUDIO);
			
			String filePath = task.getFullPath(mBaseActivity);
			
			// The cache path comes from FileTask for the same URL and type, the same path the tap
			// handler checks.
			if (FileUtil.isEmptyFile(filePath)) {
				FileDownloadManager.requestDownloadFile(mBaseActivity, task);
			}
		}
		
		holder.apbAudioPlay.setDefaultPlayResId(R.drawable.ic_audio_play3_s);
		holder.apbAudioPlay.setPlayResId1(R.drawable.ic_audio_play1_s);
		holder.apbAudioPlay.setPlayResId2(R.drawable.ic_audio_play2_s);
		holder.apbAudioPlay.setPlayResId3(R.drawable.ic_audio_play3_s);
		
		// The animation follows the entity's playing flag, so redrawing the list restores the
		// correct state on recycled rows.
		if (message.isAudioPlaying()) {
			holder.apbAudioPlay.startAudio();
		} else {
			holder.apbAudioPlay.stopAudio();
		}
		
		// Tap toggles: stop if this message is playing, else play the local recording or the
		// downloaded copy, then mark only this message as playing.
		holder.rlContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (message.isAudioPlaying()) {
					MediaPlayerMachine.stopMedia();
					message.setAudioPlaying(false);
				} 
				else {
					// A local recording (e.g. just recorded, not yet uploaded) is played directly
					// without looking at the server tag.
					if (!FileUtil.isEmptyFile(message.getFilePath())) {
						MediaPlayerMachine.playMedia(mBaseActivity, message.getFilePath());
					} 
					else {
						if (StringUtil.isEmpty(message.getSmsContent())) {
							return;
						}

						// If the download has not finished the tap returns early, leaving all
						// playing flags unchanged and skipping the redraw.
						String tagId = message.getSmsContent().split("\\,")[1];
						FileTask task = new FileTask(XxtUtil.getMsgAudioUrl(mBaseActivity, tagId));
						task.setFileType(FileTask.FileType.AUDIO);

						String path = task.getFullPath(mBaseActivity);
						if (FileUtil.isEmptyFile(path)) {
							return;
						}

						MediaPlayerMachine.playMedia(mBaseActivity, path);
					}

					// Clearing every other message's flag keeps at most one row animating; the
					// player itself is shared, so starting new audio replaces the old.
					for (MessageEntity msg : mMessages) {
						if (!msg.equals(message)) {
							msg.setAudioPlaying(false);
						}
					}
					
					message.setAudioPlaying(true);
				}
				
				// Redraw so every visible audio row picks up its new playing flag.
				notifyDataSetChanged();
			}
		});
		
		holder.rlContent.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				showOpertionDialog(false, false, message);
				return true;
			}
		});
		
		return convertView;
	}
	
	/**
	 * Received voice row: like the sent one, plus an unread dot that clears, and is saved, the
	 * first time the audio is played.
	 */
	private View getAudioReceiveView(int position, View convertView, ViewGroup parent) {
		convertView = initConvertView(convertView, R.layout.item_msg_audio_receive, 4);
		
		final MessageEntity message = mMessages.get(position);
		
		ViewHolder holder = (ViewHolder)convertView.getTag();	

		setTime(holder, message, position);
		setAvatar(holder, message.getRecObject(), message);
		setMessageStatus(holder, message);
		
		// The unread dot is drawn from the entity flag on every bind.
		holder.ivAudioUnread.setVisibility(message.isAudioUnread() ? View.VISIBLE : View.GONE);
		
		int during;
		if (message.getDuring() <= 0 && !StringUtil.isEmpty(message.getSmsContent())) {
			during = Integer.parseInt(message.getSmsContent().split("\\,")[0]);
		}
		else {
			during = message.getDuring();
		}
		
		holder.tvAudioTime.setText(XxtUtil.getRecordDuringString(during));
		
		float scale = mBaseActivity.getResources().getDisplayMetrics().density;
		int width = getAudioLayoutWidth(during);
		holder.rlContent.getLayoutParams().width = (int)(width * scale + 0.5f);
		
		// With empty content the tag stays empty and a URL is still built and download requested
		// for it.
		String tagId = "";
		if (!StringUtil.isEmpty(message.getSmsContent())) {
			tagId = message.getSmsContent().split("\\,")[1];
		}
		String url = XxtUtil.getMsgAudioUrl(mBaseActivity, tagId);
		
		FileTask task = new FileTask(url);
		task.setFileType(FileTask.FileType.AUDIO);
		
		String filePath = task.getFullPath(mBaseActivity);
		
		// Queued whenever the cached file is empty, so each rebind before the download finishes
		// requests it again.
		if (FileUtil.isEmptyFile(filePath)) {
			FileDownloadManager.requestDownloadFile(mBaseActivity, task);
		}
		
		// Received bubbles use the play button rotated 180 degrees.
		holder.apbAudioPlay.setRotateDegree(180);
		if (message.isAudioPlaying()) {
			holder.apbAudioPlay.startAudio();
		} else {
			holder.apbAudioPlay.stopAudio();
		}
		
		// Received audio has no local recording, so playback always uses the downloaded file; the
		// tap returns early until it exists.
		holder.rlContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (message.isAudioPlaying()) {
					MediaPlayerMachine.stopMedia();
					message.setAudioPlaying(false);
				} 
				else {
					String tagId = "";
					if (!StringUtil.isEmpty(message.getSmsContent())) {
						tagId = message.getSmsContent().split("\\,")[1];
					}
					FileTask task = new FileTask(XxtUtil.getMsgAudioUrl(mBaseActivity, tagId));
					task.setFileType(FileTask.FileType.AUDIO);
					
					String path = task.getFullPath(mBaseActivity);
					if (FileUtil.isEmptyFile(path)) {
						return;
					}

					MediaPlayerMachine.playMedia(mBaseActivity, path);

					for (MessageEntity msg : mMessages) {
						if (!msg.equals(message)) {
							msg.setAudioPlaying(false);
						}
					}
					
					message.setAudioPlaying(true);
					// Clears unread and writes the entity back through MessageSet so the dot stays
					// hidden after the list reloads.
					message.setAudioUnread(false);
					MessageSet.updateMessage(mBaseActivity, message, 0);
				}
				
				notifyDataSetChanged();
			}
		});
		
		holder.rlContent.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				showOpertionDialog(false, false, message);
				return true;
			}
		});
		
		return convertView;
	}

	/**
	 * Service-account article row with its own layout and holder fields; it builds its holder only
	 * when convertView is null.
	 */
	private View getSpReceiveView(int position, View convertView, ViewGroup parent) {
		// Relies on ListView recycling by row kind, so a non-null convertView here comes from
		// another article row.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			
			convertView = mLayoutInflater.inflate(R.layout.item_msg_sp_receive, null);
			
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_msg_time);
			holder.llMsg = (LinearLayout)convertView.findViewById(R.id.ll_msg);
			holder.divSpMsg = (DynamicImageView)convertView.findViewById(R.id.div_sp_msg);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tvIntroduction = (TextView)convertView.findViewById(R.id.tv_introduction);
			holder.vSplit = convertView.findViewById(R.id.v_split);
			holder.rlReadAll = (RelativeLayout)convertView.findViewById(R.id.rl_read_all);
			holder.llMsgMul = (LinearLayout)convertView.findViewById(R.id.ll_msg_mul);
			
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();

		final MessageEntity msg = mMessages.get(position);

		setTime(holder, msg, position);

		// Article content is JSON; a parse failure is only printed, leaving the row bound from an
		// empty entity.
		final SpMsgEntity item = new SpMsgEntity();
		try {
			item.parseEntity(msg.getSpMsgContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Any sub-articles switch to the multi layout: the single-article introduction, divider
		// and "read all" bar are hidden and the sub-list is shown.
		boolean mul = false;
		if (item.getSpMsgs().size() > 0) {
			mul = true;
		}

		// The cover image uses size 200 and the screen width and height as thumbnail bounds; the
		// default drawable is shown until it loads.
		String url = XxtUtil.getSpMsgUrl(mBaseActivity, item.getTagId(), 200);
		mBaseActivity.addBroadcastView(holder.divSpMsg);
		holder.divSpMsg.setImageResource(R.drawable.bg_sp_msg_img1);
		holder.divSpMsg.setDefaultSrcResId(R.drawable.bg_sp_msg_img1);
		holder.divSpMsg.setThumbnailWidth(NormalUtil
				.getScreenWidth(mBaseActivity));
		holder.divSpMsg.setThumbnailHeight(NormalUtil
				.getScreenHeight(mBaseActivity));
		holder.divSpMsg.requestImage(url);
		holder.tvTitle.setText(item.getTitle());
		// The main block always opens the article link in the in-app web page, in both single and
		// multi modes.
		holder.tvIntroduction.setVisibility(mul ? View.GONE : View.VISIBLE);
		holder.tvIntroduction.setText(item.getIntroduction());
		holder.vSplit.setVisibility(mul ? View.GONE : View.VISIBLE);
		holder.rlReadAll.setVisibility(mul ? View.GONE : View.VISIBLE);

		holder.llMsg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mBaseActivity, WebActivity.class);
				intent.putExtra("extra_title", item.getTitle());
				intent.putExtra("extra_url", item.getToLink());
				mBaseActivity.startActivity(intent);
			}
		});

		holder.llMsg.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				showOpertionDialog(false, false, msg);
				return true;
			}
		});

		// Old sub-rows are removed before new ones are added, so a recycled row never keeps the
		// previous message's items.
		holder.llMsgMul.setVisibility(mul ? View.VISIBLE : View.GONE);
		// Unregisters nested image views from the activity before removal, balancing the
		// addBroadcastView calls made for them.
		clearDynamicImageView(holder.llMsgMul);
		// Each sub-article inflates a new row with its own title, size 100 thumbnail and link; the
		// rows are rebuilt on every bind.
		for (int i = 0; i < item.getSpMsgs().size(); i++) {
			final SpMsgEntity itemMul = item.getSpMsgs().get(i);

			View v = mLayoutInflater.inflate(R.layout.item_sp_msg_mul, null);
			holder.llMsgMul.addView(v);

			v.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mBaseActivity, WebActivity.class);
					intent.putExtra("extra_title", itemMul.getTitle());
					intent.putExtra("extra_url", itemMul.getToLink());
					mBaseActivity.startActivity(intent);
				}
			});

			TextView tv = (TextView) v.findViewById(R.id.tv_title_mul);
			tv.setText(itemMul.getTitle());

			DynamicImageView div = (DynamicImageView) v
					.findViewById(R.id.div_sp_msg_mul);
			String urlMul = XxtUtil.getSpMsgUrl(mBaseActivity,
					itemMul.getTagId(), 100);
			mBaseActivity.addBroadcastView(div);
			div.setImageResource(R.drawable.bg_sp_msg_img2);
			div.setDefaultSrcResId(R.drawable.bg_sp_msg_img2);
			div.requestImage(urlMul);
		}

		return convertView;
	}
	
	/**
	 * Received video row: shows the video thumbnail from the server and plays the downloaded file
	 * on tap.
	 */
	@SuppressLint("NewApi")
	private View getVideoReceiveView(int position, View convertView, ViewGroup parent) {
		convertView = initConvertView(convertView, R.layout.item_msg_video_receive, 5);
		
		final MessageEntity message = mMessages.get(position);
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
				
		setTime(holder, message, position);
		setAvatar(holder, message.getRecObject(), message);
		setMessageStatus(holder, message);
		
		// The same URL serves both the thumbnail request and the cache path checked on tap.
		String url = XxtUtil.getVideoUrl(mBaseActivity, message.getSmsContent());
		
		mBaseActivity.addBroadcastView(holder.divImage);
		holder.divImage.setImageType(ImageTask.ImageType.VIDEO);
		holder.divImage.setFileType(FileTask.FileType.VIDEO);
		holder.divImage.requestImage(url);
		
		holder.divImage.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				showOpertionDialog(false, false, message);
				return true;
			}
		});
		// Tap checks the cached file; if missing or still the active download (tags equal), a
		// "downloading" toast appears instead of the player.
		holder.divImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = XxtUtil.getVideoUrl(mBaseActivity, message.getSmsContent());
				FileTask task = new FileTask(url);
				task.setFileType(FileTask.FileType.VIDEO);
				String filePath = task.getFullPath(mBaseActivity);
				FileTask doingTask = FileDownloadManager.getDoingTask();
				// && binds tighter than ||, so the toast shows when the file is empty, or when a
				// download is running and its tag matches this video.
				if (FileUtil.isEmptyFile(filePath) || doingTask != null && doingTask.getTag().equals(task.getTag())) {
					NormalUtil.showToast(mBaseActivity, R.string.send_message_video_download);
				} else {
					Intent intent = new Intent(mBaseActivity, VideoViewActivity.class);
					intent.putExtra("extra_urls", filePath);
					mBaseActivity.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Sent video row: thumbnail from the server when only a server id exists, otherwise from the
	 * local file; tap plays whichever copy is available.
	 */
	@SuppressLint("NewApi")
	private View getVideoSendView(int position,View convertView, ViewGroup parent) {
		convertView = initConvertView(convertView, R.layout.item_msg_video_send, 5);
		
		final MessageEntity message = mMessages.get(position);
		
		final ViewHolder holder = (ViewHolder)convertView.getTag();
		
		setTime(holder, message, position);
		setAvatar(holder, GlobalManager.getSN(mBaseActivity), message);
		setMessageStatus(holder, message);
		
		mBaseActivity.addBroadcastView(holder.divImage);
		holder.divImage.setImageType(ImageTask.ImageType.VIDEO);
		holder.divImage.setFileType(FileTask.FileType.VIDEO);
		
		// Same server-or-local choice as the sent image row.
		if (!StringUtil.isEmpty(message.getSmsContent()) && FileUtil.isEmptyFile(message.getFilePath())) {
			String url = XxtUtil.getVideoUrl(mBaseActivity, message.getSmsContent());
			holder.divImage.requestImage(url);
		} else {
			holder.divImage.requestImage(message.getFilePath(), "");
		}
		
		holder.divImage.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				showOpertionDialog(false, false, message);
				return true;
			}
		});
		holder.divImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Server-only videos follow the received-video rule: toast while missing or
				// downloading, otherwise play the cached file.
				if (!StringUtil.isEmpty(message.getSmsContent()) && FileUtil.isEmptyFile(message.getFilePath())) {
					String url = XxtUtil.getVideoUrl(mBaseActivity, message.getSmsContent());
					FileTask task = new FileTask(url);
					task.setFileType(FileTask.FileType.VIDEO);
					String filePath = task.getFullPath(mBaseActivity);
					FileTask doingTask = FileDownloadManager.getDoingTask();
					if (FileUtil.isEmptyFile(filePath) || doingTask != null && doingTask.getTag().equals(task.getTag())) {
						NormalUtil.showToast(mBaseActivity, R.string.send_message_video_download);
					} else {
						Intent intent = new Intent(mBaseActivity, VideoViewActivity.class);
						intent.putExtra("extra_urls", filePath);
						mBaseActivity.startActivity(intent);
					}
				} else {
					Intent intent = new Intent(mBaseActivity, VideoViewActivity.class);
					intent.putExtra("extra_urls", message.getFilePath());
					mBaseActivity.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Sent call or whiteboard record: icon by kind, text from the content, tap calls the partner
	 * again for video or voice records.
	 */
	private View getChatSendView(final int position, View convertView, ViewGroup parent) {
		// The kind is recomputed here; the 10 or 9 passed on only selects the content-text reuse
		// check, and whiteboard records share the voice icon.
		if (getItemViewType(position) == VIEW_VIDEO_CHAT_SEND) {
			convertView = initConvertView(convertView, R.layout.item_msg_chat_send, 10);
			convertView.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.ic_msg_video_chat);
		} else if (getItemViewType(position) == VIEW_VOICE_CHAT_SEND) {
			convertView = initConvertView(convertView, R.layout.item_msg_chat_send, 9);
			convertView.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.ic_msg_voice_chat);
		}
		else {
			convertView = initConvertView(convertView, R.layout.item_msg_chat_send, 9);
			convertView.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.ic_msg_voice_chat);
		}
		
		final MessageEntity item = mMessages.get(position);
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		setTime(holder, item, position);
		setAvatar(holder, GlobalManager.getSN(mBaseActivity), item);
		
		// Type 11 content is a JSON array whose first object holds "Type" and, for other outcomes,
		// "Time"; a parse error leaves the previous text in place.
		if (item.getMsgType() == 11) {
			try {
				String content = item.getSmsContent();
				
				JSONArray array = new JSONArray(content);
				// Sender wording: Type 1 or 4 shows the cancelled text, 3 busy, 2 refused;
				// anything else shows the duration formatted from "Time".
				int type = array.getJSONObject(0).getInt("Type");
				if (type == 1 || type == 4) {
					holder.tvContent.setText(R.string.chat_cancel_success);
				} else if (type == 3) {
					holder.tvContent.setText(R.string.chat_busy);
				} else if (type == 2) {
					holder.tvContent.setText(R.string.chat_refuse);
				} else {
					// Only this branch reads "Time", so a missing field throws JSONException and
					// is caught below.
					int time = array.getJSONObject(0).getInt("Time");
					String timeString = XxtUtil.getWhiteboardTimeString(time);
					holder.tvContent.setText(mBaseActivity.getString(R.string.chat_time, timeString));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			holder.tvContent.setText(item.getSmsContent());
		}
		
		// Tap starts a new video or voice call to the partner with the current time in
		// milliseconds as a string; whiteboard records do nothing.
		holder.tvContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getItemViewType(position) == VIEW_VIDEO_CHAT_SEND) {
					StartVideoCallRequest request = new StartVideoCallRequest(
							ChatEntity.class, 
							GlobalManager.getToken(mBaseActivity), 
							item.getRecObject(), 
							String.valueOf(System.currentTimeMillis()),
							GlobalManager.getRealName(mBaseActivity));
					StartVideoCallResponse response = new StartVideoCallResponse();
					HttpManager.startRequest(mBaseActivity, request, response);
				} else if (getItemViewType(position) == VIEW_VOICE_CHAT_SEND) {
					StartVoiceCallRequest request = new StartVoiceCallRequest(
							ChatEntity.class, 
							GlobalManager.getToken(mBaseActivity), 
							item.getRecObject(), 
							String.valueOf(System.currentTimeMillis()),
							GlobalManager.getRealName(mBaseActivity));
					StartVoiceCallResponse response = new StartVoiceCallResponse();
					HttpManager.startRequest(mBaseActivity, request, response);
				}
			}
		});
		
		// Returns true so the long press is consumed and does not also trigger the call tap.
		holder.tvContent.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				showOpertionDialog(true,false, item);
				return true;
			}
		});
		
		return convertView;
	}

	/**
	 * Received counterpart of getChatSendView with the partner's avatar and receiver-side wording.
	 */
	private View getChatReceiveView(final int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == VIEW_VIDEO_CHAT_RECEIVE) {
			convertView = initConvertView(convertView, R.layout.item_msg_chat_receive, 10);
			convertView.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.ic_msg_video_chat);
		} else if (getItemViewType(position) == VIEW_VOICE_CHAT_RECEIVE) {
			convertView = initConvertView(convertView, R.layout.item_msg_chat_receive, 9);
			convertView.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.ic_msg_voice_chat);
		} else {
			convertView = initConvertView(convertView, R.layout.item_msg_chat_receive, 9);
			convertView.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.ic_msg_voice_chat);
		}
		
		final MessageEntity item = mMessages.get(position);
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		setTime(holder, item, position);
		setAvatar(holder, item.getRecObject(), item);
		
		if (item.getMsgType() == 11) {
			try {
				String content = item.getSmsContent();
				
				JSONArray array = new JSONArray(content);
				int type = array.getJSONObject(0).getInt("Type");
				// Receiver wording: Type 1, 3 and 4 all show the cancelled text, 2 shows the
				// refused text, anything else the formatted duration.
				if (type == 1 || type == 4) {
					holder.tvContent.setText(R.string.chat_cancel_success);
				} else if (type == 3) {
					holder.tvContent.setText(R.string.chat_cancel_success);
				} else if (type == 2) {
					holder.tvContent.setText(R.string.chat_refuse_success);
				} else {
					int time = array.getJSONObject(0).getInt("Time");
					String timeString = XxtUtil.getWhiteboardTimeString(time);
					holder.tvContent.setText(mBaseActivity.getString(R.string.chat_time, timeString));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			holder.tvContent.setText(item.getSmsContent());
		}
		
		// Same redial behavior as the sent side, also calling item.getRecObject().
		holder.tvContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getItemViewType(position) == VIEW_VIDEO_CHAT_RECEIVE) {
					StartVideoCallRequest request = new StartVideoCallRequest(
							ChatEntity.class, 
							GlobalManager.getToken(mBaseActivity), 
							item.getRecObject(), 
							String.valueOf(System.currentTimeMillis()),
							GlobalManager.getRealName(mBaseActivity));
					StartVideoCallResponse response = new StartVideoCallResponse();
					HttpManager.startRequest(mBaseActivity, request, response);
				} else if (getItemViewType(position) == VIEW_VOICE_CHAT_RECEIVE) {
					StartVoiceCallRequest request = new StartVoiceCallRequest(
							ChatEntity.class, 
							GlobalManager.getToken(mBaseActivity), 
							item.getRecObject(), 
							String.valueOf(System.currentTimeMillis()),
							GlobalManager.getRealName(mBaseActivity));
					StartVoiceCallResponse response = new StartVoiceCallResponse();
					HttpManager.startRequest(mBaseActivity, request, response);
				}
			}
		});
		
		holder.tvContent.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				showOpertionDialog(true,false, item);
				return true;
			}
		});
		
		return convertView;
	}
	
	/**
	 * Walks the tree depth first, unregistering every DynamicImageView found at any depth, then
	 * empties only the top container.
	 */
	private void clearDynamicImageView(ViewGroup vp) {
		for (int i = 0; i < vp.getChildCount(); i++) {
			View v = vp.getChildAt(i);
			// Nested containers are searched recursively, so thumbnails inside sub-article rows
			// are unregistered too.
			if (v instanceof DynamicImageView) {
				mBaseActivity.removeBroadcastView((DynamicImageView)v);
			}
			else if (v instanceof ViewGroup) {
				clearDynamicImageView((ViewGroup)v);
			}
		}
		
		// Children of nested containers are not removed one by one; they go away with their
		// parents here.
		vp.removeAllViews();
	}
	
	/**
	 * Bubble width in dp: 100 plus 5 per second, capped at 200; e.g. 8 seconds gives 140, and 20
	 * seconds or more gives 200.
	 */
	private int getAudioLayoutWidth(int during) {
		int width = 100;
		width += during * 5;
		if (width > 200) {
			width = 200;
		}
		
		return width;
	}
	
	/**
	 * Resets every message's playing flag and redraws; meant to be called when the player finishes
	 * so all animations stop.
	 */
	public void mediaPlayComplete() {
		for (MessageEntity entity : mMessages) {
			entity.setAudioPlaying(false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * One holder type serves every layout; fields whose ids are absent from a row's layout stay
	 * null, and initConvertView uses that to test reuse.
	 */
	public static class ViewHolder {
		public TextView tvTime;
		public ProgressBar pb;
		public ImageView ivStatus;
		public TextView tvContent;
		public TextView tvAudioTime;
		public RelativeLayout rlContent;
		public DynamicImageView divPhoto;
		public DynamicImageView divImage;
		public ImageView ivAudioPlay;
		public ImageView ivAudioUnread;
		public ImageView ivVideoPlay;
		public AudioPlayButton apbAudioPlay;
		
		//Sp msg
		public DynamicImageView divSpMsg;
		public TextView tvTitle;
		public TextView tvIntroduction;
		public View vSplit;
		public RelativeLayout rlReadAll;
		public LinearLayout llMsgMul;
		public LinearLayout llMsg;
	}
	
	/**
	 * Receives the dialog choice as one of the TYPE_OPERTION codes together with the message it
	 * was opened on.
	 */
	public interface OnMessageOpertionListener {
		public void onMessageOpertion(int opertionType, MessageEntity message);
	}

}
