/*
 * Handles push-service broadcasts. A new client ID starts a token check. A payload is routed by
 * its JSON key: lowercase "type" payloads are whiteboard invites, which get a "bye" reply if the
 * user is busy and otherwise ring through WhiteBoardManager. Capital "Type" payloads go to
 * pushMessage, which uses MsgType to fetch messages, show a notification, or open or close a voice
 * or video chat. pushMessage stores the context in mContext, and doChat, closeChat and the send
 * helpers read it from there, so they must only run after pushMessage has set it.
 */
package com.renrarix.scjy.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.MessageListEntity;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.http.request.CheckTokenRequest;
import com.renrarix.scjy.http.request.MessageRequest;
import com.renrarix.scjy.http.request.SendMessageRequest;
import com.renrarix.scjy.http.response.CheckTokenResponse;
import com.renrarix.scjy.http.response.MessageResponse;
import com.renrarix.scjy.http.response.SendMessageResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.chat.VideoChatActivity;
import com.renrarix.scjy.ui.activity.chat.VoiceChatActivity;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.manager.MediaPlayerMachine;
import com.renrarix.scjy.util.network.downloads.image.ImageManager;
import com.renrarix.scjy.util.normal.StringUtil;

import renrarix.whiteboard.entity.DialogRequestEntity;
import renrarix.whiteboard.entity.WbHttpEntity;
import renrarix.whiteboard.entity.XmppConnectionInfoEntity;
import renrarix.whiteboard.http.request.ByeRequest;
import renrarix.whiteboard.http.response.ByeResponse;
import renrarix.whiteboard.manager.WhiteBoardManager;

import org.json.JSONException;
import org.json.JSONObject;

import util.http.HttpManager;

public class GTMessageReceiver extends BroadcastReceiver
{
	public static StringBuilder payloadData = new StringBuilder();

	/**
	 * 推送服务获取 ClientID 时的 Token 检查类型
	 */
	public static final int CHECK_TOKEN_TYPE_PUSH_SERVER = 1;

	/**
	 * Set by pushMessage on each push. The chat and send helpers read it instead of taking a
	 * context parameter.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		// The action value 10002 carries the client ID and 10001 carries the pass-through payload.
		// Any other value is ignored.
		switch (bundle.getInt("action"))
		{
			case 10002:
			{
				// 获取ClientID(CID)
				String cid = bundle.getString("clientid");
				Log.e("cidddd", cid + "");
				// The token is checked only when one is stored. The response is marked with
				// CHECK_TOKEN_TYPE_PUSH_SERVER as its request type.
				String token = GlobalManager.getToken(context);
				if (!StringUtil.isEmpty(token))
				{
					CheckTokenRequest request = new CheckTokenRequest(
							PersonEntity.class, token);
					CheckTokenResponse response = new CheckTokenResponse();
					response.setRequestType(CHECK_TOKEN_TYPE_PUSH_SERVER);
					com.renrarix.scjy.util.network.http.HttpManager.startRequest(
							context, request, response);
				}
				break;
			}
			case 10001:
			{
				// 获取透传(payload)数据
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null)
				{
					// The bytes are decoded with the platform default charset.
					String data = new String(payload);
					String token = GlobalManager.getToken(context);
					if (!StringUtil.isEmpty(token))
					{
						try
						{
							JSONObject object = new JSONObject(data);
							// A payload with neither key is dropped. If both keys are present, the
							// lowercase "type" branch wins.
							if (object.isNull("type")
									&& object.isNull("Type"))
								return;

							if (!object.isNull("type"))
							{
								// When busy, only an "invite" action gets a reply. It is a "bye"
								// request built from the invite's requester, responder and dialog
								// ID with code 3, and it is sent through the whiteboard
								// HttpManager rather than the app's own.
								if (isChating(context))// 检查当前是否已经正在接听文字/语音/电话/白板 聊天
								{
									String info = object.getString("data");
									JSONObject data1 = new JSONObject(
											info);
									if (!data1.isNull("action"))
									{
										String action = data1.getString("action");
										if ("invite".equals(action))
										{
											XmppConnectionInfoEntity xCInfoEntity = new XmppConnectionInfoEntity();
											xCInfoEntity.parseEntity(info);
											DialogRequestEntity reqEntity = new DialogRequestEntity("bye", xCInfoEntity.getRequester(), xCInfoEntity.getResponser(), xCInfoEntity.getDialogId(), 3);
											ByeRequest request = new ByeRequest(context, reqEntity);
											ByeResponse response = new ByeResponse(WbHttpEntity.class, context);
											HttpManager.startRequest(context, request, response);
										}

									}
								}
								else// 正邀请白板
								{

									String info;
									info = object.getString("data");
									ImageManager.destory();
									WhiteBoardManager.ringWhiteBoard(context,
											info);

								}
							}
							else if (!object.isNull("Type"))
							{
								pushMessage(context, data);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

				}
			}
			break;
		}
	}

	/**
	 * A push for a different SN than the stored one is ignored. For example, MsgType 3 starts a
	 * message fetch, 8 shows a notification, 9 with "a,b,c,d" opens voice chat, and 10 with
	 * "chan#1" closes a chat. Values above 10 do nothing.
	 */
	private void pushMessage(Context context, String msg)
	{
		if (StringUtil.isEmpty(msg))
			return;
		mContext = context;
		try
		{
			JSONObject json = new JSONObject(msg);
			JSONObject data = json.getJSONObject("Data");

			String sn = data.getString("SN");
			if (sn.equals(GlobalManager.getSN(context)))
			{
				String content = data.getString("Content");
				Log.e("content", "" + content);
				int msgType = data.getInt("MsgType");

				if (msgType < 8)
				{
					String token = GlobalManager.getToken(context);
					if (!StringUtil.isEmpty(token))
					{
						// The wake lock is taken even when a fetch is already running and no new
						// request starts.
						MediaPlayerMachine.getInstance(context)
								.acquireWakeLock();
						// Only one message fetch runs at a time, using static flags shared with
						// MessageService. While a fetch is running, this only flags a re-request.
						// Otherwise it clears that flag and marks a fetch as started before
						// sending it.
						if (MessageService.mMsgRequesting)
						{
							MessageService.mMsgReRequest = true;
						}
						else
						{
							MessageService.mMsgReRequest = false;
							MessageService.mMsgRequesting = true;
							MessageRequest request = new MessageRequest(
									MessageListEntity.class, context);
							MessageResponse response = new MessageResponse();
							com.renrarix.scjy.util.network.http.HttpManager
									.startRequest(context, request, response);
						}
					}
				}
				else if (msgType == 8)
				{// 通知
					showNotification(context, content, "" + msgType);
				}
				else if (msgType == 9 || msgType == 10)
				{// 9：语音聊天 10：视频聊天
					// Content with a comma is a start request made of comma-separated fields. Any
					// other content is a close request in "object#number" form.
					if (content.contains(","))
					{// 发起
						doChat(context, content, msgType);
					}
					else
					{// 关闭
						closeChat(content);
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
	 * content must split into at least four comma fields: channel, a suffix of the channel, token,
	 * and display name. For example, "SN01abc,abc,tok,Ann" gives sender SN "SN01", and the chat
	 * screen receives channel "SN01abc", token "tok" and a SendEntity named "Ann".
	 */
	private void doChat(Context context, String content, int type)
	{
		TelephonyManager phoneMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String[] array = content.split(",");
		// When busy, the call is refused with result "2". Here the sender SN is the channel
		// without its last 13 characters, so the channel must be at least 13 characters long.
		if (isChating(context))
		{// 正在通话界面
			sendRefuseMessage("2", array[0].substring(0,
					array[0].length() - 13), array[0], type);
		}
		else
		{// 打开通话界面
			String sn = array[0].substring(0,
					array[0].length() - array[1].length());
			SendEntity sendEntity = new SendEntity();
			sendEntity.setNames(array[3]);
			sendEntity.setSNs(sn);
			// Type 9 opens the voice screen and 10 opens the video screen. NEW_TASK is required to
			// start an activity from a receiver's context.
			if (type == 9)
			{
				Intent intent = new Intent();
				intent.setClass(mContext, VoiceChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("person_type", 2);
				intent.putExtra("extra_channel", array[0]);
				intent.putExtra("extra_token", array[2]);
				intent.putExtra("extra_send", sendEntity);
				mContext.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(mContext, VideoChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("person_type", 2);
				intent.putExtra("extra_channel", array[0]);
				intent.putExtra("extra_token", array[2]);
				intent.putExtra("extra_send", sendEntity);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * 检查当前用户是否之正在接听/播放/进行电话通话
	 * 
	 * @param context
	 * @return 当前是否在通话
	 */
	private boolean isChating(Context context)
	{
		TelephonyManager phoneMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The user counts as busy if either chat screen is running, the phone is ringing or
		// off-hook, or the whiteboard reports an XMPP connection in progress.
		return (AppInfoUtil
				.isActivityRunning(context, "com.renrarix.scjy.ui.activity.chat.VoiceChatActivity")
				|| AppInfoUtil.isActivityRunning(context,
						"com.renrarix.scjy.ui.activity.chat.VideoChatActivity")
				|| phoneMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE || WhiteBoardManager
					.isXmppConnecting(context));
	}

	private void closeChat(String content)
	{
		// For example, "chan#1" broadcasts extra_object "chan" and extra_arg1 1. The second part
		// must be present and must parse as an int.
		String[] ary = content.split("#");
		Intent intent = new Intent(BroadcastManager.getFullAction(mContext, 17));
		intent.putExtra("extra_object", ary[0]);
		intent.putExtra("extra_arg1", Integer.parseInt(ary[1]));
		mContext.sendBroadcast(intent);
	}

	private void sendRefuseMessage(String result, String sn, String channel,
			int type)
	{
		// Nothing is sent for an empty result. The reply text is channel#result, for example
		// "SN01abc#2".
		if (StringUtil.isEmpty(result))
			return;
		MessageEntity entity = initSendMessage(sn, type);
		entity.setSmsContent(channel + "#" + result);
		sendTextMessage(entity, false);
	}

	private MessageEntity initSendMessage(String sn, int type)
	{
		// The same SN fills both the sender and recipient fields, and the current time in
		// milliseconds serves as the batch number.
		MessageEntity entity = new MessageEntity();
		entity.setAccountSn(GlobalManager.getSN(mContext));
		entity.setBatchNumber(System.currentTimeMillis());
		entity.setSenderSN(sn);
		entity.setRecObject(sn);
		entity.setMsgType(type);
		return entity;
	}

	private void sendTextMessage(MessageEntity entity, boolean resend)
	{
		SendMessageRequest request = new SendMessageRequest(
				MessageResultEntity.class, GlobalManager.getToken(mContext),
				entity, resend);
		// The try count is reset to 0 before the response is built from this entity, and resend is
		// passed unchanged to the request.
		entity.setTryCount(0);
		SendMessageResponse response = new SendMessageResponse(entity);
		com.renrarix.scjy.util.network.http.HttpManager.startRequest(mContext,
				request, response);
	}

	/**
	 * 显示通知栏消息
	 */
	@TargetApi(16)
	private void showNotification(Context context, String content, String type)
	{
		Intent intent = new Intent();

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_msg_notification_type", type);
		// A data URI holding the current time makes each intent distinct, so getActivity creates a
		// new PendingIntent instead of updating the extras of an earlier one.
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		intent.setClass(context, HomeActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The later setDefaults call replaces DEFAULT_ALL, which leaves only the default sound and
		// lights.
		Notification.Builder notification = new Notification.Builder(context);
		notification.setAutoCancel(true) // 设置是否可以通知栏中触摸删除
				.setDefaults(Notification.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis()) // 设置通知的事件时间
				.setSmallIcon(R.drawable.ic_launcher) // 设置通知的图标
				.setContentTitle(context.getString(R.string.notification_title))
				.setContentText(content).setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_LIGHTS)
				.setContentIntent(pendingIntent);
		Notification message = notification.build();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);// 获取系统服务
		// Because the ID is always 1, each new notification replaces the previous one instead of
		// stacking.
		nm.notify(1, message);
	}
}
