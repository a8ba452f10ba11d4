package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.os.Looper;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.network.http.HttpManager;

import renrarix.whiteboard.entity.XDialogEntity;
import renrarix.whiteboard.entity.XUserEntity;
import renrarix.whiteboard.manager.WhiteBoardManager;
import renrarix.whiteboard.ui.activity.RingActivity;
import renrarix.whiteboard.ui.activity.WhiteBoardActivity;
import renrarix.whiteboard.xmpp.Smack;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StubServer;

/** The interactive whiteboard (issue 16): calling, answering, the live session, replay, the chat room; over prosody. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest
{
	private StubServer server;
	private XmppPeer peer;

	/** The other side's XMPP client (the app's own Smack object is one per process): it logs in as an SN with the
	 *  whiteboard's shared password, sends whiteboard JSON to a peer and collects the bodies it receives. */
	static class XmppPeer
	{
		final XMPPTCPConnection connection;
		final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

		XmppPeer(String sn) throws Exception
		{
			connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("localhost")
					.setHost(System.getProperty("whiteboard.xmpp.host")).setPort(Integer.getInteger("whiteboard.xmpp.port"))
					.setResource("android").setUsernameAndPassword(sn, "<xmpp-password>")
					.setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
			connection.addAsyncStanzaListener(stanza -> received.add(((Message) stanza).getBody()), new StanzaTypeFilter(Message.class));
			connection.connect();
			connection.login();
		}

		void send(String sn, String body) throws Exception
		{
			Message message = new Message(sn + "@localhost/android", Message.Type.chat);
			message.setBody(body);
			connection.sendStanza(message);
		}

		/** The next received body with this event (and action, if given), skipping others. */
		JSONObject next(String event, String action) throws Exception
		{
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end)
			{
				String body = received.poll(50, TimeUnit.MILLISECONDS);
				if (body == null)
				{
					AppDriver.idleUntil(() -> true, 0);
					continue;
				}
				JSONObject json = new JSONObject(body);
				if (json.optString("event").equals(event) && (action == null || json.optString("action").equals(action))) return json;
			}
			throw new AssertionError("no " + event + " " + action);
		}
	}

	/** A user as the whiteboard's session API carries it. */
	static JSONObject user(StubServer server, String sn) throws Exception
	{
		return new JSONObject().put("id", sn).put("name", server.store.person(sn).getString("RealName")).put("avatar", "").put("channelId", "cid" + sn);
	}

	/** POSTs to the session API as the app's WbHttpRequest does. */
	static JSONObject session(StubServer server, String action, JSONObject body) throws Exception
	{
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("whiteboard.api") + "session/" + action).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		http.getOutputStream().write(body.toString().getBytes("UTF-8"));
		try (java.io.InputStream in = http.getInputStream())
		{
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** The caller's device invites a person (as WhiteBoardManager does after GetSNCid); the server pushes the invite. */
	static JSONObject invite(StubServer server, String from, String to) throws Exception
	{
		return session(server, "invite", new JSONObject().put("action", "invite").put("type", 5).put("requester", user(server, from)).put("responser", user(server, to)));
	}

	/** The caller's whiteboard message to the callee, built with the app's own entity. */
	static String dialogMessage(JSONObject info, XDialogEntity.Action action) throws Exception
	{
		JSONObject req = info.getJSONObject("requester");
		JSONObject res = info.getJSONObject("responser");
		return new XDialogEntity(info.getString("dialogId"), action, new XUserEntity(req.getString("id"), req.getString("name"), req.getString("avatar"), req.getString("channelId")),
				new XUserEntity(res.getString("id"), res.getString("name"), res.getString("avatar"), res.getString("channelId"))).toJsonObject().toString();
	}

	/** Job 27 up to the ring: the teacher invites the parent, whose device gets the push and rings. */
	Activity ringFromTeacher() throws Exception
	{
		CallTest.loginHome("zhangwei", "zw123456");
		JSONObject info = invite(server, "10001010001", "10001020001").getJSONObject("result");
		assertEquals(1, CallTest.deliverPushes(server, "10001020001"));
		Activity ring = AppDriver.follow(10000);
		assertEquals(RingActivity.class, ring.getClass());
		AppDriver.idleUntil(() -> Smack.getInstance().isAuthenticated(), 15000);
		return ring;
	}

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.shared();
		Prosody.start();
		synchronized (server.store)
		{
			server.store.pushes.clear();
			// no whiteboard left open by earlier tests
			for (JSONObject dialog : server.store.whiteboardDialogs) dialog.put("State", 2);
		}
		CallTest.resetImageManager();
		// the device's default ringtone, which RingActivity plays
		Context app = RuntimeEnvironment.getApplication();
		Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
		Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	@After
	public void tearDown() throws Exception
	{
		if (peer != null) peer.connection.disconnect();
		Smack.getInstance().logout();
		WhiteBoardManager.whiteBoardManager = null; // the app's singleton keeps the context of the test's app
		HttpManager.destory();
		util.http.HttpManager.destory();
		CallTest.resetImageManager();
		GlobalManager.destory();
	}

	static JSONObject lastDialog(StubServer server)
	{
		synchronized (server.store)
		{
			return server.store.whiteboardDialogs.get(server.store.whiteboardDialogs.size() - 1);
		}
	}

	/** Job 26: the teacher's whiteboard button in the chat with a parent: call state, the parent's cid, invite, XMPP login, the board as caller. */
	@Test
	public void callWithTheWhiteboard() throws Exception
	{
		CallTest.loginHome("wangfang", "wf123456");
		Activity chat = CallTest.openChat("10001020001", "张伟");
		chat.findViewById(R.id.btn_whiteboard).performClick();
		Activity board = AppDriver.follow(20000);
		assertEquals(WhiteBoardActivity.class, board.getClass());
		assertTrue(board.getIntent().getBooleanExtra(WhiteBoardActivity.EXTRA_REQUESTER, false));
		JSONObject dialog = lastDialog(server);
		assertEquals("10001010001", dialog.getJSONObject("requester").getString("id"));
		assertEquals("10001020001", dialog.getJSONObject("responser").getString("id"));
		assertEquals(0, dialog.getInt("State"));
		assertTrue(Smack.getInstance().isAuthenticated());
		String screen = AppDriver.screen(board);
		assertTrue(screen, screen.contains("正在呼叫"));
		System.out.println(screen);
	}

	/** Job 27: the parent's device rings; accept waits for the caller's ping; accepted, the board opens and tells the caller; the caller's bye ends it. */
	@Test
	public void answerTheWhiteboard() throws Exception
	{
		Activity ring = ringFromTeacher();
		JSONObject info = lastDialog(server);
		assertTrue(AppDriver.screen(ring).contains("王芳"));
		ring.findViewById(R.id.btn_accept).performClick();
		assertEquals("网络连接已断开", CallTest.toast());
		assertEquals(0, lastDialog(server).getInt("State"));

		peer = new XmppPeer("10001010001");
		peer.send("10001020001", dialogMessage(info, XDialogEntity.Action.ping));
		AppDriver.idleUntil(() -> { ring.findViewById(R.id.btn_accept).performClick(); return ring.isFinishing() || lastDialog(server).optInt("State") == 1; }, 10000);
		Activity board = AppDriver.follow(10000);
		assertEquals(WhiteBoardActivity.class, board.getClass());
		assertEquals(1, lastDialog(server).getInt("State"));
		peer.next("dialog", "accept");
		assertTrue(AppDriver.screen(board).contains("通话中"));

		peer.send("10001020001", dialogMessage(info, XDialogEntity.Action.bye));
		AppDriver.idleUntil(() -> board.isFinishing(), 10000);
		AppDriver.idleUntil(() -> lastDialog(server).optInt("State") == 2, 10000);
		assertEquals(5, lastDialog(server).getInt("ByeType"));
	}

	/** Refusing and letting it ring out send bye with causes 2 and 1; a second invite while ringing is refused as busy (3). */
	@Test
	public void refuseTimeoutAndBusy() throws Exception
	{
		Activity ring = ringFromTeacher();
		JSONObject first = lastDialog(server);
		invite(server, "10001010002", "10001020001");
		JSONObject second = lastDialog(server);
		CallTest.deliverPushes(server, "10001020001");
		AppDriver.idleUntil(() -> second.optInt("State") == 2, 10000);
		assertEquals(3, second.getInt("ByeType"));

		ring.findViewById(R.id.btn_refuse).performClick();
		AppDriver.idleUntil(() -> first.optInt("State") == 2, 10000);
		assertEquals(2, first.getInt("ByeType"));

		Activity again = ringFromTeacherAgain();
		JSONObject third = lastDialog(server);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
		AppDriver.idleUntil(() -> third.optInt("State") == 2, 10000);
		assertEquals(1, third.getInt("ByeType"));
		assertTrue(again.isFinishing());
	}

	private Activity ringFromTeacherAgain() throws Exception
	{
		invite(server, "10001010001", "10001020001");
		assertEquals(1, CallTest.deliverPushes(server, "10001020001"));
		Activity ring = AppDriver.follow(10000);
		assertEquals(RingActivity.class, ring.getClass());
		AppDriver.idleUntil(() -> Smack.getInstance().isAuthenticated(), 15000);
		return ring;
	}
}
