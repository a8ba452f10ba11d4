package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.os.Looper;
import android.view.View;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.network.http.HttpManager;

import renrarix.whiteboard.entity.XDialogEntity;
import renrarix.whiteboard.entity.XDrawEntity;
import renrarix.whiteboard.entity.XUrlEntity;
import renrarix.whiteboard.entity.XUserEntity;
import renrarix.whiteboard.manager.WhiteBoardManager;
import renrarix.whiteboard.ui.activity.RingActivity;
import renrarix.whiteboard.ui.widget.WBListView;
import renrarix.whiteboard.util.WbUtil;
import renrarix.whiteboard.ui.activity.WhiteBoardActivity;
import renrarix.whiteboard.xmpp.Smack;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StubServer;
import server.WhiteboardModule;

/** The interactive whiteboard: calling, answering, the live session, replay, the chat room; over prosody. */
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
			// Host and port come from system properties; an unset port makes Integer.getInteger
			// return null and setPort fail on unboxing. TLS is required, so the trust store from
			// javax.net.ssl properties must accept prosody's certificate.
			connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("localhost")
					.setHost(System.getProperty("whiteboard.xmpp.host")).setPort(Integer.getInteger("whiteboard.xmpp.port"))
					.setResource("android").setUsernameAndPassword(sn, "<xmpp-password>")
					.setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
			connection.addSyncStanzaListener(stanza -> received.add(((Message) stanza).getBody()), new StanzaTypeFilter(Message.class));
			connection.connect();
			connection.login();
		}

		void send(String sn, String body) throws Exception
		{
			// Addressed to the full JID with resource "android", the resource both sides log in
			// with.
			Message message = new Message(sn + "@localhost/android", Message.Type.chat);
			message.setBody(body);
			connection.sendStanza(message);
		}

		/** The next received body with this event (and action, if given), skipping others. */
		JSONObject next(String event, String action) throws Exception
		{
			long end = System.currentTimeMillis() + 30000; // prosody can be slow on a loaded machine
			while (System.currentTimeMillis() < end)
			{
				// Robolectric runs the app on this thread: while no body has arrived, the main
				// looper idles 50 ms so the app's side keeps sending.
				String body = received.poll(50, TimeUnit.MILLISECONDS);
				if (body == null)
				{
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
					continue;
				}
				JSONObject json = new JSONObject(body);
				// Bodies that don't match are dropped, not requeued; a later next() won't see
				// them.
				if (json.optString("event").equals(event) && (action == null || json.optString("action").equals(action))) return json;
			}
			throw new AssertionError("no " + event + " " + action);
		}
	}

	/** A user as the whiteboard's session API carries it. */
	static JSONObject user(StubServer server, String sn) throws Exception
	{
		// channelId is "cid" plus the SN and avatar is empty; the person must exist in the stub
		// store or getString throws.
		return new JSONObject().put("id", sn).put("name", server.store.person(sn).getString("RealName")).put("avatar", "").put("channelId", "cid" + sn);
	}

	/** POSTs to the session API as the app's WbHttpRequest does. */
	static JSONObject session(StubServer server, String action, JSONObject body) throws Exception
	{
		// whiteboard.api must end in "/" for "session/" to append correctly.
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("whiteboard.api") + "session/" + action).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		// The body is written before getInputStream sends the request; a non-2xx answer throws an
		// IOException there.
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

	/** Up to the ring: the teacher invites the parent, whose device gets the push and rings. */
	Activity ringFromTeacher() throws Exception
	{
		MessageTest.login("zhangwei", "zw123456");
		// The invite's "result" carries dialogId, requester and responser, which dialogMessage
		// reads.
		JSONObject info = invite(server, "10001010001", "10001020001").getJSONObject("result");
		// Exactly one push for the parent; a second one would be another ring.
		assertEquals(1, CallTest.deliverPushes(server, "10001020001"));
		Activity ring = AppDriver.follow(10000);
		assertEquals(RingActivity.class, ring.getClass());
		// RingActivity logs in to prosody; returning earlier could let a ping arrive before the
		// app listens.
		AppDriver.idleUntil(() -> Smack.getInstance().isAuthenticated(), 15000);
		return ring;
	}

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.fresh();
		// test classes with other shadows run in other sandboxes with servers of their own: use this one's
		WhiteboardModule.pointSettingsAt(server);
		AppDriver.forgetClicks();
		Prosody.start();
		AppDriver.resetImageManager();
		deviceRingtone();
	}

	/** The device's default ringtone, which RingActivity plays. */
	static void deviceRingtone()
	{
		Context app = RuntimeEnvironment.getApplication();
		Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
		Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
		// Without media info for this URI, Robolectric's MediaPlayer rejects the data source
		// RingActivity sets; 30000 ms duration, no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	@After
	public void tearDown() throws Exception
	{
		// Only tests that made an XmppPeer set peer.
		if (peer != null) peer.connection.disconnect();
		Smack.getInstance().logout();
		// the whiteboard's singletons keep the context (and files folder) of the test's app: drop them between tests
		WhiteBoardManager.whiteBoardManager = null;
		renrarix.whiteboard.history.SaveHistoryManager.destory();
		// SaveHistoryManager's static instance is also cleared by reflection, so the next test
		// builds one with its own context; renaming that field breaks tearDown.
		java.lang.reflect.Field history = renrarix.whiteboard.history.SaveHistoryManager.class.getDeclaredField("saveHistoryManager");
		history.setAccessible(true);
		history.set(null, null);
		util.ud.FileUploadManager.destory();
		HttpManager.destory();
		util.http.HttpManager.destory();
		AppDriver.resetImageManager();
		GlobalManager.destory();
	}

	static JSONObject lastDialog(StubServer server)
	{
		synchronized (server.store)
		{
			// The most recent dialog, the last invite; throws when no invite was made.
			return server.store.whiteboardDialogs.get(server.store.whiteboardDialogs.size() - 1);
		}
	}

	/** The teacher's whiteboard button in the chat with a parent: call state, the parent's cid, invite, XMPP login, the board as caller. */
	@Test
	public void callWithTheWhiteboard() throws Exception
	{
		MessageTest.login("wangfang", "wf123456");
		Activity chat = MessageTest.openChat("10001020001", "张伟");
		chat.findViewById(R.id.btn_whiteboard).performClick();
		Activity board = AppDriver.follow(20000);
		assertEquals(WhiteBoardActivity.class, board.getClass());
		assertTrue(board.getIntent().getBooleanExtra(WhiteBoardActivity.EXTRA_REQUESTER, false));
		JSONObject dialog = lastDialog(server);
		assertEquals("10001010001", dialog.getJSONObject("requester").getString("id"));
		assertEquals("10001020001", dialog.getJSONObject("responser").getString("id"));
		// State 0 means invited and not yet answered; 1 is accepted and 2 ended, as the tests
		// below assert.
		assertEquals(0, dialog.getInt("State"));
		assertTrue(Smack.getInstance().isAuthenticated());
		String screen = AppDriver.screen(board);
		assertTrue(screen, screen.contains("正在呼叫"));
		System.out.println(screen);
	}

	/** The parent's device rings; accept waits for the caller's ping; accepted, the board opens and tells the caller; the caller's bye ends it. */
	@Test
	public void answerTheWhiteboard() throws Exception
	{
		Activity ring = ringFromTeacher();
		JSONObject info = lastDialog(server);
		assertTrue(AppDriver.screen(ring).contains("王芳"));
		ring.findViewById(R.id.btn_accept).performClick();
		// Accept before any ping from the caller is refused with this toast, and the dialog stays
		// in state 0.
		assertEquals("对方尚未就绪，请稍后再接听", CallTest.toast());
		assertEquals(0, lastDialog(server).getInt("State"));

		peer = new XmppPeer("10001010001");
		peer.send("10001020001", dialogMessage(info, XDialogEntity.Action.ping));
		// Accept is pressed again each idle round until the ping has landed and the accept takes.
		AppDriver.idleUntil(() -> { ring.findViewById(R.id.btn_accept).performClick(); return ring.isFinishing() || lastDialog(server).optInt("State") == 1; }, 10000);
		Activity board = AppDriver.follow(10000);
		assertEquals(WhiteBoardActivity.class, board.getClass());
		assertEquals(1, lastDialog(server).getInt("State"));
		// The board sends its own accept to the caller over XMPP.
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
		// A second caller while the first still rings.
		invite(server, "10001010002", "10001020001");
		JSONObject second = lastDialog(server);
		CallTest.deliverPushes(server, "10001020001");
		// second is the store's own object, so the server's change of State is seen here.
		AppDriver.idleUntil(() -> second.optInt("State") == 2, 10000);
		assertEquals(3, second.getInt("ByeType"));

		ring.findViewById(R.id.btn_refuse).performClick();
		AppDriver.idleUntil(() -> first.optInt("State") == 2, 10000);
		// ByeType: 2 refused, 3 busy, 1 rang out, 5 hung up, as asserted in these tests.
		assertEquals(2, first.getInt("ByeType"));

		Activity again = ringFromTeacherAgain();
		JSONObject third = lastDialog(server);
		// Moves the main looper's clock 66 s forward so the ring times out without real waiting.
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

	/** A finger on the board. */
	static void touch(View view, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// Down time equals event time and metaState is 0; that is enough for the board's touch
		// handling.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void stroke(View view, float x, float y)
	{
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x + 30, y + 10);
		touch(view, MotionEvent.ACTION_UP, x + 60, y + 20);
	}

	/** The ids of the paths on the board (local ones "local<n>", the peer's its cmd). */
	@SuppressWarnings("unchecked")
	static List<String> paths(WBListView board) throws Exception
	{
		// Reads WBListView's private wbPaths by reflection; renaming that field breaks every check
		// that uses paths().
		java.lang.reflect.Field field = WBListView.class.getDeclaredField("wbPaths");
		field.setAccessible(true);
		List<String> ids = new ArrayList<>();
		for (Object path : (List<Object>) field.get(board)) ids.add(((renrarix.whiteboard.ui.widget.WBPath) path).getId());
		return ids;
	}

	static JSONObject dialogBody(JSONObject info, String action, int type) throws Exception
	{
		return new JSONObject().put("action", action).put("type", type).put("requester", info.getJSONObject("requester"))
				.put("responser", info.getJSONObject("responser")).put("dialogId", info.getString("dialogId"));
	}

	/** The teacher's board with the parent's device (a script over prosody, with the app's own entities):
	 *  strokes, erase, clear, page change both ways, one photo (camera -> crop screen -> upload token -> upload -> URL), the
	 *  end learnt from syncState; then the recorded session replays in review mode. */
	@Test
	@Config(qualifiers = "land") // the board is a landscape screen (manifest); it sizes its pages only when wider than high
	public void liveSessionThenReplay() throws Exception
	{
		MessageTest.login("wangfang", "wf123456");
		MessageTest.openChat("10001020001", "张伟").findViewById(R.id.btn_whiteboard).performClick();
		Activity board = AppDriver.follow(20000);
		JSONObject info = lastDialog(server);
		String dialogId = info.getString("dialogId");
		peer = new XmppPeer("10001020001");
		peer.next("dialog", "ping");
		// Code "1" is success; the parent accepts on the server first, then tells the caller over
		// XMPP.
		assertEquals("1", session(server, "accept", dialogBody(info, "accept", 5)).getString("code"));
		peer.send("10001010001", dialogMessage(info, XDialogEntity.Action.accept));
		AppDriver.idleUntil(() -> AppDriver.screen(board).contains("通话中"), 10000);

		WBListView wblv = board.findViewById(R.id.wblv);
		// The board sizes its pages from its width; at width 0 no stroke lands.
		assertTrue("laid out", wblv.getWidth() > 0);
		stroke(wblv, 50, 50);
		JSONObject down = peer.next("draw", "down");
		assertEquals("path", down.getString("type"));
		// imageId -1 marks a stroke not drawn on a photo.
		assertEquals(-1, down.getInt("imageId"));
		peer.next("draw", "up");
		board.findViewById(R.id.iv_eraser).performClick();
		stroke(wblv, 40, 40);
		assertEquals("path", peer.next("erase", "down").getString("type"));
		board.findViewById(R.id.iv_clear_screen).performClick();
		JSONObject erase = peer.next("erase", null);
		while (!erase.getString("type").equals("rect")) erase = peer.next("erase", null); // the rest of the eraser stroke first
		// A rect erase carries two points, its corners.
		assertEquals(2, erase.getJSONArray("points").length());
		board.findViewById(R.id.iv_page_down).performClick();
		// scrollY is in pages: 1.0 is the top of page 2, shown as "2/15".
		assertEquals(1.0, peer.next("scroll", null).getDouble("scrollY"), 0.001);
		assertEquals("2/15", ((TextView) board.findViewById(R.id.tv_page)).getText().toString());

		// the parent draws on page 2
		for (XDrawEntity.Action action : new XDrawEntity.Action[] { XDrawEntity.Action.down, XDrawEntity.Action.move, XDrawEntity.Action.up })
		{
			// Id 7 becomes the path's id "7"; y 1.5 in page units is halfway down page 2.
			XDrawEntity draw = new XDrawEntity(dialogId, 7, action, XDrawEntity.Type.path, Arrays.asList(new PointF(0.5f, 1.5f)), 0xff0000ff, 4f);
			peer.send("10001010001", draw.toJsonObject().toString());
		}
		AppDriver.idleUntil(() -> { try { return paths(wblv).contains("7"); } catch (Exception e) { throw new RuntimeException(e); } }, 10000);
		// and turns the page back
		peer.send("10001010001", new renrarix.whiteboard.entity.XScrollEntity(dialogId, 0f).toJsonObject().toString());
		AppDriver.idleUntil(() -> ((TextView) board.findViewById(R.id.tv_page)).getText().toString().equals("1/15"), 10000);

		// one photo: the camera hands its file back, the crop screen crops it, the board uploads it and sends its URL
		board.findViewById(R.id.iv_select_photo).performClick();
		Intent take = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(util.selectimage.TakePhotoActivity.class.getName(), take.getComponent().getClassName());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		try (FileOutputStream out = new FileOutputStream(photo))
		{
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result as TakePhotoActivity returns it: file paths in the extra_urls list.
		shadowOf(board).receiveResult(take, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_urls", new ArrayList<>(Arrays.asList(photo.getPath()))));
		Intent cropIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(util.selectimage.CropActivity.class.getName(), cropIntent.getComponent().getClassName());
		assertEquals(photo.getPath(), cropIntent.getStringExtra("extra_path"));
		// the crop screen: its picture and crop area load, then its complete button answers with the cropped file
		Activity crop = AppDriver.launch(cropIntent);
		// Complete is pressed only once the picture has decoded; before that there is nothing to
		// crop.
		AppDriver.idleUntil(() -> ((ImageView) crop.findViewById(R.id.civ)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.civ)).getDrawable()).getBitmap() != null, 10000);
		crop.findViewById(R.id.btn_complete).performClick();
		assertTrue(crop.isFinishing());
		String cropped = shadowOf(crop).getResultIntent().getStringExtra("extra_path");
		assertTrue(cropped, cropped.contains("/selectimage/crop/") && new File(cropped).length() > 0);
		shadowOf(board).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		JSONObject image = peer.next("draw", "none");
		assertEquals("image", image.getString("type"));
		// response false on the sender's own image; the echo sent back below carries true.
		assertFalse(image.getBoolean("response"));
		JSONArray urls = image.getJSONArray("urls");
		XUrlEntity url = new XUrlEntity();
		url.parseEntity(urls.getString(0));
		// The URL must point into the upload bucket, so the file really went through the upload.
		assertTrue(url.getUrl(), url.getUrl().startsWith(System.getProperty("whiteboard.bucket")));
		byte[] uploaded;
		try (java.io.InputStream in = new java.net.URL(url.getUrl()).openStream())
		{
			uploaded = in.readAllBytes();
		}
		// A JPEG starts with the bytes 0xFF 0xD8.
		assertTrue(uploaded.length > 0 && uploaded[0] == (byte) 0xff && uploaded[1] == (byte) 0xd8); // a JPEG
		List<XUrlEntity> list = new ArrayList<>(Arrays.asList(url));
		peer.send("10001010001", new XDrawEntity(dialogId, list, true, XDrawEntity.Type.image).toJsonObject().toString());
		AppDriver.idleUntil(() -> ((ViewGroup) board.findViewById(R.id.ll_images)).getChildCount() == 1, 10000);

		// the parent hangs up through the server only: the board learns it from syncState and leaves
		assertEquals("1", session(server, "bye", dialogBody(info, "bye", 5)).getString("code"));
		AppDriver.idleUntil(() -> board.isFinishing(), 15000);
		assertEquals(5, lastDialog(server).getInt("ByeType"));

		// nothing in the app opens review mode; the start the code has: WhiteBoardActivity with extra_review
		File history = new File(WbUtil.getHistoryPath(board) + dialogId + ".txt");
		assertTrue(history.getPath(), history.length() > 0);
		Intent review = new Intent(RuntimeEnvironment.getApplication(), WhiteBoardActivity.class);
		review.putExtra(WhiteBoardActivity.EXTRA_REVIEW, true).putExtra(WhiteBoardActivity.EXTRA_DIALOGID, dialogId);
		Activity replay = AppDriver.launch(review);
		WBListView replayBoard = replay.findViewById(R.id.wblv);
		AppDriver.idleUntil(() -> { try { return paths(replayBoard).contains("7"); } catch (Exception e) { throw new RuntimeException(e); } }, 20000);
		AppDriver.idleUntil(() -> ((ViewGroup) replay.findViewById(R.id.ll_images)).getChildCount() == 1, 20000);
		// the teacher's own strokes on page 1 were wiped by her clear screen, which replays as a clear
		assertEquals(paths(replayBoard).toString(), 2, paths(replayBoard).size());
		assertTrue(paths(replayBoard).get(0).startsWith("local"));
	}

	/** The chat-room screen (a developer screen nothing in the app opens; started as its code expects, extra "sn"): create a
	 *  room on the session API and join it on prosody's MUC, join the fixed room again, and talk into it; a second
	 *  participant (a plain client, who made the room an instant one first) hears both. */
	@Test
	public void chatRoom() throws Exception
	{
		XmppPeer watcher = new XmppPeer("10001010002");
		peer = watcher;
		// The room's name is the screen's sn plus "_room", so the app joins the room the watcher
		// made.
		org.jivesoftware.smackx.muc.MultiUserChat room = org.jivesoftware.smackx.muc.MultiUserChatManager.getInstanceFor(watcher.connection).getMultiUserChat("12345_room@conference.localhost");
		LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
		room.addMessageListener(message -> { if (message.getBody() != null) heard.add(message.getFrom() + " " + message.getBody()); });
		room.createOrJoin("watcher");
		// Submitting an empty form makes the new room an instant one; until then others can't
		// enter it.
		room.sendConfigurationForm(new org.jivesoftware.smackx.xdata.Form(org.jivesoftware.smackx.xdata.packet.DataForm.Type.submit));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), renrarix.whiteboard.ui.activity.ChatRoomListActivity.class).putExtra("sn", "12345");
		Activity screen = AppDriver.launch(intent);
		screen.findViewById(R.id.btn_create_room).performClick();
		AppDriver.idleUntil(() -> Smack.getInstance().isAuthenticated() && room.getOccupantsCount() == 2, 15000);
		JSONObject made = server.store.chatRooms.get(server.store.chatRooms.size() - 1);
		assertEquals("12345_room", made.getString("roomName"));
		assertEquals("chatroom1", made.getString("roomTitle"));
		screen.findViewById(R.id.btn_send).performClick();
		String said = heard.poll(10, TimeUnit.SECONDS);
		// The message comes from the room JID with the app's nickname, which is its sn.
		assertTrue(said, said != null && said.matches("12345_room@conference.localhost/12345 \\d{13}"));

		Smack.getInstance().logout();
		// The app's logout leaves the room, so only the watcher remains before the rejoin.
		AppDriver.idleUntil(() -> room.getOccupantsCount() == 1, 10000);
		screen.findViewById(R.id.btn_join_room).performClick();
		AppDriver.idleUntil(() -> room.getOccupantsCount() == 2, 15000);
		screen.findViewById(R.id.btn_send).performClick();
		said = heard.poll(10, TimeUnit.SECONDS);
		assertTrue(said, said != null && said.startsWith("12345_room@conference.localhost/12345 "));
	}

	/** Hands the parent's pushes to the parent's phone in the other JVM (Getui's delivery, as a folder). */
	private boolean relayPushes(File dir) throws Exception
	{
		boolean any = false;
		synchronized (server.store)
		{
			for (java.util.Iterator<JSONObject> i = server.store.pushes.iterator(); i.hasNext();)
			{
				JSONObject push = i.next();
				if (!push.getString("SN").equals("10001020001")) continue;
				// Removed from the store so each push is relayed once.
				i.remove();
				// Written as ".tmp" and renamed to ".push" so the other JVM never reads a
				// half-written file; nanoTime keeps names distinct.
				File file = new File(dir, System.nanoTime() + ".tmp");
				java.nio.file.Files.write(file.toPath(), push.getString("Payload").getBytes("UTF-8"));
				file.renameTo(new File(dir, file.getName().replace(".tmp", ".push")));
				any = true;
			}
		}
		return any;
	}

	private static String tail(File log) throws Exception
	{
		String text = log.exists() ? new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8") : "";
		// Only the last 4000 characters of the peer's log go into failure messages.
		return text.substring(Math.max(0, text.length() - 4000));
	}

	/** Between two app instances: the parent's phone is the app in a second JVM (WhiteboardPeer), the teacher's
	 *  this one; the invite reaches the parent, who answers; a stroke goes each way; the teacher hangs up. */
	@Test
	@Config(qualifiers = "land")
	public void liveSessionBetweenTwoApps() throws Exception
	{
		File dir = java.nio.file.Files.createTempDirectory("scjy-peer").toFile();
		File log = new File(dir, "peer.log");
		// Same java binary as this JVM; the peer needs the same exports and Robolectric settings
		// to start.
		List<String> command = new ArrayList<>(Arrays.asList(ProcessHandle.current().info().command().orElse("java"),
				"--add-exports", "java.base/sun.security.util=ALL-UNNAMED", "-Drobolectric.usePreinstrumentedJars=false",
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-Dscjy.peer.dir=" + dir));
		// The peer must reach this JVM's stub server, XMPP server and upload store, and trust the
		// same certificates.
		command.add("-Dscjy.host.address=" + server.getCentralAddress());
		for (String name : new String[] { "whiteboard.api", "whiteboard.upload", "whiteboard.bucket", "whiteboard.xmpp.host",
				"whiteboard.xmpp.port", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword" })
		{
			command.add("-D" + name + "=" + System.getProperty(name));
		}
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), WhiteboardPeer.class.getName()));
		// The peer's stdout and stderr both go to peer.log, which tail() shows on failure.
		Process parent = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		try
		{
			MessageTest.login("wangfang", "wf123456");
			// Up to 180 s for the peer to start and log in; the wait ends early if it died.
			AppDriver.idleUntil(() -> new File(dir, "ready").exists() || !parent.isAlive(), 180000);
			assertTrue(tail(log), parent.isAlive());
			MessageTest.openChat("10001020001", "张伟").findViewById(R.id.btn_whiteboard).performClick();
			Activity board = AppDriver.follow(20000);
			AppDriver.idleUntil(() -> {
				try
				{
					// Pushes are relayed each round, since the invite only exists after the click
					// above.
					relayPushes(dir);
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
				return AppDriver.screen(board).contains("通话中") || !parent.isAlive();
			}, 60000);
			assertTrue(tail(log), parent.isAlive());
			assertEquals(1, lastDialog(server).getInt("State"));

			WBListView wblv = board.findViewById(R.id.wblv);
			stroke(wblv, 50, 50);
			// A remote path here is the stroke the peer drew back.
			AppDriver.idleUntil(() -> WhiteboardPeer.remotePaths(wblv) > 0 || !parent.isAlive(), 60000);
			assertTrue(tail(log), WhiteboardPeer.remotePaths(wblv) > 0);

			board.findViewById(R.id.iv_hangup).performClick();
			android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			confirm.getWindow().findViewById(R.id.btn_confirm).performClick();
			AppDriver.idleUntil(() -> board.isFinishing(), 10000);
			// The peer exits once its test ends with the hangup; its exit value reports its own
			// asserts.
			assertTrue(tail(log), parent.waitFor(120, TimeUnit.SECONDS));
			assertEquals(tail(log), 0, parent.exitValue());
			assertEquals(5, lastDialog(server).getInt("ByeType"));
		}
		finally
		{
			// Runs even on failure, so no peer JVM outlives the test; the folder holds only flat
			// files, so one level of delete empties it.
			parent.destroy();
			for (File file : dir.listFiles()) file.delete();
			dir.delete();
		}
	}
}
