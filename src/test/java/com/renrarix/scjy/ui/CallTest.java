package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.netease.nrtc.engine.RtcEngineImpl;
import com.netease.nrtc.net.rtc_parameter;
import com.netease.nrtc.net.user_info;
import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.service.GTMessageReceiver;
import com.renrarix.scjy.ui.activity.chat.VideoChatActivity;
import com.renrarix.scjy.ui.activity.chat.VoiceChatActivity;
import com.renrarix.scjy.ui.activity.message.SendMessageActivity;
import com.renrarix.scjy.util.network.http.HttpManager;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Voice and video calls: calling from a chat, receiving a call pushed by the server, busy and close. */
@RunWith(RobolectricTestRunner.class)
public class CallTest
{
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.fresh();
		// Reset before as well as after, since a test of another class may have left the image
		// loader bound to its own application.
		AppDriver.resetImageManager();
		AppDriver.forgetClicks();
	}

	@After
	public void tearDown() throws Exception
	{
		AppDriver.resetImageManager();
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** Hands the server's waiting Getui pushes for this SN to the app's push receiver, as Getui would. */
	static int deliverPushes(StubServer server, String sn) throws Exception
	{
		int count = 0;
		// Held while reading and removing because the stub server's threads add pushes to the same
		// list.
		synchronized (server.store)
		{
			for (Iterator<JSONObject> i = server.store.pushes.iterator(); i.hasNext();)
			{
				JSONObject push = i.next();
				// Pushes for other SNs stay queued for a later delivery.
				if (!push.getString("SN").equals(sn)) continue;
				i.remove();
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTMessageReceiver.class);
				intent.putExtra("action", 10001);
				// The payload goes as UTF-8 bytes, the form the receiver is handed.
				intent.putExtra("payload", push.getString("Payload").getBytes("UTF-8"));
				RuntimeEnvironment.getApplication().sendBroadcast(intent);
				count++;
			}
		}
		// Idling delivers the broadcasts before the count is returned, so callers can follow the
		// activity they start.
		shadowOf(Looper.getMainLooper()).idle();
		return count;
	}

	static JSONObject lastCall(StubServer server)
	{
		synchronized (server.store)
		{
			// null when no call has been started.
			return server.store.calls.isEmpty() ? null : server.store.calls.get(server.store.calls.size() - 1);
		}
	}

	/** The NetEase media server (a stand-in) reports that the other party joined the channel. */
	static RtcEngineImpl peerJoins(Activity chat) throws Exception
	{
		// The field is declared on VoiceChatActivity. The video test passes a VideoChatActivity
		// here too, which works only while that class extends VoiceChatActivity.
		Field field = VoiceChatActivity.class.getDeclaredField("mEngine");
		field.setAccessible(true);
		RtcEngineImpl engine = (RtcEngineImpl) field.get(chat);
		assertNotNull("engine created", engine);
		// The call is established before the peer joins. The peer's uid 42 is looked up again for
		// its video surface.
		engine.onCallEstablished(new rtc_parameter());
		engine.onUserJoin(42L, new user_info());
		return engine;
	}

	/** The app's toasts show their text in a view of their own. */
	static String toast()
	{
		return text(ShadowToast.getLatestToast().getView(), R.id.tv_toast);
	}

	static String text(View view, int id)
	{
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id)
	{
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** The teacher calls a parent from their chat; the call screen waits, talks, mutes, hangs up, and the talk time is stored. */
	@Test
	public void voiceCallFromChat() throws Exception
	{
		MessageTest.login("wangfang", "wf123456");
		Activity chat = MessageTest.openChat("10001020001", "张伟");
		View button = chat.findViewById(R.id.btn_voice_chat);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// not on Wi-Fi: the app asks first
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity call = AppDriver.follow(10000);
		assertEquals(VoiceChatActivity.class, call.getClass());

		JSONObject record = lastCall(server);
		assertEquals("10001010001", record.getString("Caller"));
		assertEquals("10001020001", record.getString("Callee"));
		// 9 is the voice call type here; the video call below is 10.
		assertEquals(9, record.getInt("MsgType"));
		// The channel is the caller's 11-digit SN followed by a 13-digit millisecond batch number:
		// 11 + 13 = 24.
		assertEquals(24, record.getString("Channel").length());
		String screen = AppDriver.screen(call);
		assertTrue(screen, screen.contains("张伟") && screen.contains("正在等待对方接听"));
		assertEquals(View.GONE, call.findViewById(R.id.btn_accept).getVisibility());
		assertEquals(View.GONE, call.findViewById(R.id.fl_local).getVisibility());

		RtcEngineImpl engine = peerJoins(call);
		// "00:02" means at least two seconds of looper time have passed, which is why TalkTime >=
		// 2 is expected below.
		AppDriver.idleUntil(() -> text(call, R.id.tv_state).equals("00:02"), 5000);
		call.findViewById(R.id.btn_mute).performClick();
		assertTrue(call.findViewById(R.id.btn_mute).isSelected());
		call.findViewById(R.id.btn_speaker).performClick();
		assertTrue(engine.speakerEnabled());

		call.findViewById(R.id.btn_hangup).performClick();
		assertTrue(call.isFinishing());
		// The talk time is submitted over HTTP off the main thread, so the test polls for it.
		AppDriver.idleUntil(() -> lastCall(server).optInt("TalkTime") >= 2, 10000);
		assertEquals("10001010001", lastCall(server).getString("SubmittedBy"));
		// The "00:0" prefix holds for any talk under ten seconds.
		assertTrue(toast().startsWith("通话时长 00:0"));

		// the chat shows the call; tapping it calls again
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.TextView bubble = MessageTest.find(chat.findViewById(R.id.lv_message), toast());
		assertNotNull(AppDriver.screen(chat), bubble);
		bubble.performClick();
		Intent[] next = new Intent[1];
		AppDriver.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		assertEquals(VoiceChatActivity.class.getName(), next[0].getComponent().getClassName());
		// Each call gets a new batch number, so calling again uses a new channel.
		assertFalse(record.getString("Channel").equals(lastCall(server).getString("Channel")));
	}

	/** A host's surface has the size its view was laid out to; Robolectric's holder has no frame. */
	@Implements(SurfaceView.class)
	public static class FramedSurface extends ShadowSurfaceView
	{
		@RealObject SurfaceView view;
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder()
		{
			@Override
			public Rect getSurfaceFrame()
			{
				// The frame is computed when asked, so it follows the view's size after layout
				// instead of a size fixed at creation.
				return new Rect(0, 0, view.getWidth(), view.getHeight());
			}
		};

		@Implementation
		protected SurfaceHolder getHolder()
		{
			return holder;
		}
	}

	/** Video: once the callee joins, the caller's camera picture and the callee's show on surfaces of their own
	 *  size; the talk ends in a video call record. */
	@Test
	@Config(shadows = FramedSurface.class)
	public void videoCallTalksAndHangsUp() throws Exception
	{
		// Facing 0 is the back camera and 1 the front camera, so the app can open and switch
		// between both.
		for (int facing = 0; facing < 2; facing++)
		{
			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			info.facing = facing;
			org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, info);
		}
		MessageTest.login("wangfang", "wf123456");
		Activity chat = MessageTest.openChat("10001020001", "张伟");
		chat.findViewById(R.id.btn_video_chat).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity call = AppDriver.follow(10000);
		assertEquals(VideoChatActivity.class, call.getClass());

		RtcEngineImpl engine = peerJoins(call);
		AppDriver.idleUntil(() -> text(call, R.id.tv_state).equals("00:01"), 5000);
		assertEquals(call.findViewById(R.id.fl_remote), engine.getSurfaceRender(42L).getParent());
		assertEquals(View.INVISIBLE, call.findViewById(R.id.div_avatar).getVisibility());
		// the host brings up each surface at its laid-out size; the engine draws the caller's own picture on hers
		for (int box : new int[] { R.id.fl_local, R.id.fl_remote })
		{
			SurfaceView view = (SurfaceView) ((android.view.ViewGroup) call.findViewById(box)).getChildAt(0);
			ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
			assertFalse(view.getWidth() + "x" + view.getHeight(), holder.getSurfaceFrame().isEmpty());
			// Robolectric's holder never calls its callbacks, so the test announces the surface as
			// created, then changed.
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
			holder.emitSurfaceChanged(0, view.getWidth(), view.getHeight());
			// Only the local surface is checked for the engine's renderer. The remote surface
			// comes from the engine itself at 578.
			assertTrue(box == R.id.fl_remote || holder.getCallbacks().iterator().next() instanceof com.netease.nrtc.video2.render.SurfaceRenderer);
		}

		call.findViewById(R.id.btn_hangup).performClick();
		AppDriver.idleUntil(() -> lastCall(server).optInt("TalkTime") >= 1, 10000);
		assertEquals(10, lastCall(server).getInt("MsgType"));
		com.renrarix.scjy.data.entity.MessageEntity kept = com.renrarix.scjy.data.database.message.MessageSet.getMessageEntitys(call, "10001020001", Long.MAX_VALUE, 1).get(0);
		assertEquals(10, kept.getMsgType());
		assertEquals(toast(), kept.getSmsContent());
	}

	/** Another person's device asks the server for a call, as SendMessageActivity does (the server signs that person in). */
	static JSONObject startCallAs(StubServer server, String callerSN, String action, String calleeSN, String batch) throws Exception
	{
		String token;
		synchronized (server.store)
		{
			token = server.store.issueToken(server.store.person(callerSN));
		}
		// Only the name is URL-encoded; SNs, token and batch are passed as they are.
		String url = "http://" + server.getAddress() + "/SSL.svc/" + action + "?Token=" + token + "&RecObject=" + calleeSN
				+ "&BatchNumber=" + batch + "&SenderName=" + java.net.URLEncoder.encode(server.store.person(callerSN).getString("RealName"), "UTF-8");
		try (java.io.InputStream in = new java.net.URL(url).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** A parent receives the teacher's video call pushed by the server, answers it, and the teacher's hang-up (broadcast 17) ends it. */
	@Test
	public void receiveVideoCallAndPeerHangsUp() throws Exception
	{
		MessageTest.login("zhangwei", "zw123456");
		// A millisecond timestamp; the channel below is the caller SN followed by this batch.
		String batch = String.valueOf(System.currentTimeMillis());
		JSONObject reply = startCallAs(server, "10001010001", "StartVideoCall", "10001020001", batch);
		assertEquals(0, reply.getInt("Code"));
		assertEquals(1, deliverPushes(server, "10001020001"));
		Activity call = AppDriver.follow(10000);
		assertEquals(VideoChatActivity.class, call.getClass());
		String channel = "10001010001" + batch;
		String screen = AppDriver.screen(call);
		assertTrue(screen, screen.contains("王芳") && screen.contains("邀请你通话"));
		assertEquals(View.VISIBLE, call.findViewById(R.id.btn_accept).getVisibility());
		assertEquals(View.VISIBLE, call.findViewById(R.id.fl_local).getVisibility());

		call.findViewById(R.id.btn_accept).performClick();
		AppDriver.idleUntil(() -> text(call, R.id.tv_state).equals("00:01"), 5000);
		assertEquals(View.GONE, call.findViewById(R.id.btn_accept).getVisibility());
		call.findViewById(R.id.btn_switch_camera).performClick();

		// the teacher hangs up: her app sends "channel#0" (SubmitSMS), which reaches this device as a push
		submitSmsAs(server, "10001010001", "10001020001", channel + "#0", 10);
		deliverPushes(server, "10001020001");
		AppDriver.idleUntil(() -> call.isFinishing(), 5000);
		assertTrue(toast().startsWith("通话时长 00:0"));
		// the side that hung up reports the talk time, not this one
		assertEquals(-1, lastCall(server).getInt("TalkTime"));
		// the call stays in the chat with the teacher as a received video call
		com.renrarix.scjy.data.entity.MessageEntity kept = com.renrarix.scjy.data.database.message.MessageSet.getMessageEntitys(call, "10001010001", Long.MAX_VALUE, 1).get(0);
		assertEquals(10, kept.getMsgType());
		assertFalse(kept.isSend());
		assertEquals(toast(), kept.getSmsContent());
	}

	/** A person's device sends a text-form message (UploadService/SubmitSMS, as SendMessageRequest posts it). */
	static void submitSmsAs(StubServer server, String senderSN, String recObject, String content, int msgType) throws Exception
	{
		String token;
		synchronized (server.store)
		{
			token = server.store.issueToken(server.store.person(senderSN));
		}
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("http://" + server.getAddress() + "/UploadService/SubmitSMS").openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		String form = "token=" + token + "&recObject=" + recObject + "&content=" + java.net.URLEncoder.encode(content, "UTF-8") + "&sendTime=0&recState=0&msgType=" + msgType
				+ "&batchNumber=" + System.currentTimeMillis() + "&os=2&reqCount=1";
		http.getOutputStream().write(form.getBytes("UTF-8"));
		try (java.io.InputStream in = http.getInputStream())
		{
			assertEquals(0, new JSONObject(new String(in.readAllBytes(), "UTF-8")).getInt("Code"));
		}
	}

	/** Busy: while the parent's phone rings with the teacher's call, another teacher's call is refused at once
	 *  with the automatic message "channel#2", which the server stores and pushes to that teacher. */
	@Test
	public void secondCallWhileBusyIsRefused() throws Exception
	{
		MessageTest.login("zhangwei", "zw123456");
		startCallAs(server, "10001010001", "StartVoiceCall", "10001020001", String.valueOf(System.currentTimeMillis()));
		deliverPushes(server, "10001020001");
		Activity ringing = AppDriver.follow(10000);
		assertEquals(VoiceChatActivity.class, ringing.getClass());
		// the system's task list shows the call screen running
		android.app.ActivityManager.RecentTaskInfo info = new android.app.ActivityManager.RecentTaskInfo();
		info.topActivity = ringing.getComponentName();
		android.app.ActivityManager.AppTask task = org.robolectric.shadows.ShadowAppTask.newInstance();
		shadowOf(task).setTaskInfo(info);
		shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(java.util.Arrays.asList(task));

		// The +1 keeps this batch different from the first call's even when both fall in the same
		// millisecond.
		String batch = String.valueOf(System.currentTimeMillis() + 1);
		startCallAs(server, "10001010002", "StartVoiceCall", "10001020001", batch);
		deliverPushes(server, "10001020001");
		String refusal = "10001010002" + batch + "#2";
		// Locks the store inside the poll because server threads append to messages while the main
		// looper idles.
		AppDriver.idleUntil(() -> { synchronized (server.store) { return server.store.messages.stream().anyMatch(m -> m.optString("Owner").equals("10001010002") && m.optString("SmsContent").equals(refusal) && m.optInt("MsgType") == 9); } }, 10000);
		// The refused call starts no second call screen, and the ringing one stays open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(ringing.isFinishing());
		synchronized (server.store)
		{
			assertTrue(server.store.pushes.stream().anyMatch(p -> p.optString("SN").equals("10001010002") && p.optString("Payload").contains(refusal)));
		}
		// the parent refuses the ringing call: the chat with that teacher keeps it as refused
		ringing.findViewById(R.id.btn_refuse).performClick();
		assertEquals("已拒绝", com.renrarix.scjy.data.database.message.MessageSet.getMessageEntitys(ringing, "10001010001", Long.MAX_VALUE, 1).get(0).getSmsContent());
	}

	/** The server's call rules: a wrong token, an unknown callee, a bad batch number, a talk time for a call never made. */
	@Test
	public void serverRefusesBadCalls() throws Exception
	{
		String batch = String.valueOf(System.currentTimeMillis());
		// Code 1 for a callee with no such SN.
		assertEquals(1, startCallAs(server, "10001010001", "StartVoiceCall", "10009999999", batch).getInt("Code"));
		// Code 1 when the callee is the caller.
		assertEquals(1, startCallAs(server, "10001010001", "StartVoiceCall", "10001010001", batch).getInt("Code"));
		// Code 1 for a batch number that is not a 13-digit millisecond time like the others.
		assertEquals(1, startCallAs(server, "10001010001", "StartVoiceCall", "10001020001", "12345").getInt("Code"));
		try (java.io.InputStream in = new java.net.URL("http://" + server.getAddress() + "/SSL.svc/StartVoiceCall?Token=nope&RecObject=10001020001&BatchNumber=" + batch).openStream())
		{
			assertEquals("令牌无效，请重新登录", new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("Header").getString("ErrReason"));
		}
		String token;
		synchronized (server.store)
		{
			token = server.store.issueToken(server.store.person("10001020001"));
		}
		// The room number names a call that was never started, so the server has nothing to attach
		// a talk time to.
		try (java.io.InputStream in = new java.net.URL("http://" + server.getAddress() + "/SSL.svc/SubmitCallTalkTime?Token=" + token + "&RoomNum=100010100011&MsgType=9&TalkTime=5").openStream())
		{
			assertEquals("通话不存在", new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("Header").getString("ErrReason"));
		}
	}
}
