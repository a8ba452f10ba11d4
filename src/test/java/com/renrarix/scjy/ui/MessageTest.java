package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.view.ViewGroup;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.database.message.MessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.TCPManager;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.SplashActivity;
import com.renrarix.scjy.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.scjy.ui.activity.message.MessageActivity;
import com.renrarix.scjy.ui.activity.message.SendMessageActivity;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;
import com.renrarix.scjy.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Messages and chat: the conversation list, the chat screen, background sync, push. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest
{
	private StubServer mServer;

	@Before
	public void setUp() throws Exception
	{
		mServer = StubServer.fresh();
		MessageService.mMsgRequesting = false; // a static: a new process starts with none under way
	}

	@After
	public void tearDown()
	{
		// @After runs even when a test fails, so these managers are torn down after every test.
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** Logs in through the login screen and waits for the home screen. */
	static Activity login(String user, String password) throws Exception
	{
		// "10001" is the org code, the same one sendAs logs in with.
		LaunchTest.login(LaunchTest.firstStartToLogin(), "10001", user, password);
		Activity home = AppDriver.follow(10000);
		assertEquals(HomeActivity.class, home.getClass());
		return home;
	}

	/** The chat with one person, as the conversation list and the address book open it. */
	static Activity openChat(String sn, String name) throws Exception
	{
		SendEntity send = new SendEntity();
		send.setSNs(sn);
		send.setNames(name);
		// The chat takes its recipients from the "extra_sends" extra. Here it is one SN with one
		// name.
		return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SendMessageActivity.class).putExtra("extra_sends", send));
	}

	private int stored(String owner, String content)
	{
		int count = 0;
		// The message list is read under the store's monitor, as every read of it here is.
		synchronized (mServer.store)
		{
			for (JSONObject message : mServer.store.messages)
			{
				if (message.optString("Owner").equals(owner) && message.optString("SmsContent").equals(content)) count++;
			}
		}
		return count;
	}

	/** Long-presses the chat item showing this text and picks the menu entry. */
	private static void menu(Activity chat, String text, String entry)
	{
		// If no item shows exactly this text, find() returns null and the long press throws.
		TextView item = find(chat.findViewById(R.id.lv_message), text);
		item.performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
		{
			// Every entry with this label is clicked. With no match nothing is clicked, and the
			// caller's next wait times out.
			if (entry.equals(items.getAdapter().getItem(i).toString())) shadowOf(dialog).clickOnItem(i);
		}
	}

	static TextView find(View view, String text)
	{
		// The walk is depth-first and returns the first exact full-text match, or null. Substrings
		// do not match.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void send(Activity chat, String text)
	{
		((EditText) chat.findViewById(R.id.et_content)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void chatSendsTextsResendsAFailedOneAndDeletes() throws Exception
	{
		login("zhangwei", "zw123456");
		Activity chat = openChat("10001010001", "王芳");
		// Whitespace-only input is refused with a toast, and nothing is sent.
		send(chat, "  ");
		assertEquals("请输入消息内容", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
		send(chat, "老师好，明天有课吗");
		send(chat, "谢谢老师");
		// the two sends run side by side and may land in either order
		AppDriver.idleUntil(() -> stored("10001010001", "谢谢老师") == 1 && stored("10001010001", "老师好，明天有课吗") == 1, 10000);
		// The sender keeps a copy under its own SN, so each text is stored twice: once per owner.
		assertEquals(1, stored("10001020001", "谢谢老师"));
		AppDriver.idleUntil(() -> AppDriver.screen(chat).contains("老师好，明天有课吗") && AppDriver.screen(chat).contains("谢谢老师"), 10000);

		// the server refuses while the session is gone: the message shows failed; resent once it is back
		String token = GlobalManager.getToken(chat);
		// Dropping the token makes the server refuse this session. The token and SN are kept so
		// that putting the same pair back restores it without a new login.
		String sn = mServer.store.tokens.remove(token);
		send(chat, "作业已完成");
		AppDriver.idleUntil(() -> failedShown(chat), 10000);
		// The refused send left no copy on the server.
		assertEquals(0, stored("10001010001", "作业已完成"));
		mServer.store.tokens.put(token, sn);
		menu(chat, "作业已完成", "重新发送");
		AppDriver.idleUntil(() -> stored("10001010001", "作业已完成") == 1, 10000);

		// delete one, then the whole conversation (only this side's copies)
		menu(chat, "谢谢老师", "删除");
		AppDriver.idleUntil(() -> stored("10001020001", "谢谢老师") == 0, 10000);
		AppDriver.idleUntil(() -> !AppDriver.screen(chat).contains("谢谢老师"), 10000);
		// Deleting removes only this side's copy. The other owner's copy is still there.
		assertEquals(1, stored("10001010001", "谢谢老师"));
		menu(chat, "作业已完成", "清空");
		// 清空 removes all of this side's copies of the conversation.
		AppDriver.idleUntil(() -> stored("10001020001", "老师好，明天有课吗") == 0 && stored("10001020001", "作业已完成") == 0, 10000);
		AppDriver.idleUntil(() -> !AppDriver.screen(chat).contains("老师好，明天有课吗"), 10000);
	}

	/** The failed mark of a sent message is shown. */
	private static boolean failedShown(Activity chat)
	{
		List<View> marks = new ArrayList<>();
		collect(chat.findViewById(R.id.lv_message), R.id.iv_status, marks);
		// Any visible status mark counts. Only the failed message is expected to show one.
		for (View mark : marks) if (mark.getVisibility() == View.VISIBLE) return true;
		return false;
	}

	private static void collect(View view, int id, List<View> out)
	{
		if (view.getId() == id) out.add(view);
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
	}

	/** What another user's phone does: logs in (SSL.svc Login) and sends a text (UploadService SubmitSMS, POST1 form). */
	private JSONObject sendAs(String user, String password, String receiverSN, String content) throws Exception
	{
		// The user and password go into the query unencoded, so they must already be URL-safe.
		// Data.Token is the session that the form below carries.
		String token = new JSONObject(http("SSL.svc/Login?Orgcode=10001&Username=" + user + "&Password=" + password, null)).getJSONObject("Data").getString("Token");
		// The content is URL-encoded as UTF-8. The batch number comes from the clock, so sends in
		// different milliseconds get different numbers.
		return new JSONObject(http("UploadService/SubmitSMS", "token=" + token + "&recObject=" + receiverSN + "&content=" + URLEncoder.encode(content, "UTF-8")
				+ "&sendTime=0&recState=0&msgType=1&batchNumber=" + System.currentTimeMillis() + "&os=2&reqCount=1"));
	}

	private String http(String path, String form) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + mServer.getAddress() + "/" + path).openConnection();
		if (form != null)
		{
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// HttpURLConnection throws on an error status, so a refused stub call fails the test here
		// rather than returning a body.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The bytes are read one at a time and decoded once, so a multi-byte UTF-8 character is
		// never split.
		for (int b = in.read(); b != -1; b = in.read()) bytes.write(b);
		return bytes.toString("UTF-8");
	}

	/** The message service as HomeActivity starts it. */
	private static ServiceController<MessageService> startedService()
	{
		// This takes, and so consumes, the next recorded start. It fails if that start was for
		// another service.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		// The start is delivered with flags 0 and start id 1.
		return Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
	}

	private static Notification notification()
	{
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is the message notification. It is null until one is posted.
		return shadowOf(manager).getNotification(1);
	}

	@Test
	public void pushSocketBindsAndBringsTheOtherSidesMessageToTheConversationList() throws Exception
	{
		login("zhangwei", "zw123456");
		ServiceController<MessageService> service = startedService();
		// mMsgRequesting is static. Once it drops to false, the first poll has finished.
		AppDriver.idleUntil(() -> !MessageService.mMsgRequesting, 10000); // the first poll is done
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK)); // connects, asks the address (32), reconnects
		AppDriver.idleUntil(() -> mServer.store.bound.contains("10001020001"), 10000); // and binds (33)
		int before = newCount();
		sendAs("wangfang", "wf123456", "10001020001", "请记得带作业本");
		sendAs("wangfang", "wf123456", "10001020001", "下午三点放学");
		// contains() checks the total as text, e.g. before 3 gives "5". This would also match
		// "15".
		AppDriver.idleUntil(() -> newCount() == before + 2 && notification() != null && shadowOf(notification()).getContentText().toString().contains("" + (before + 2)), 10000);
		Activity list = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
		AppDriver.idleUntil(() -> conversation(list, "王芳") != null && AppDriver.screen(list).contains("下午三点放学"), 10000);
		// At least two, because other tests may leave unread messages from the same sender.
		assertTrue(Integer.parseInt(unread(conversation(list, "王芳"))) >= 2);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK)); // heartbeat (21) on the bound socket

		// the same account binds from another phone: this one is told (34) and leaves the socket; the tick then polls
		try (Socket other = new Socket("127.0.0.1", mServer.store.pushPort))
		{
			// The fields are joined with NUL and end in an empty field plus a trailing NUL, so the
			// body ends with two NUL bytes.
			byte[] body = (String.join("\0", "zhangwei", "zw123456", "10001020001", "2", "other-phone", "0", "1", "") + "\0").getBytes("UTF-8");
			// The header is four big-endian ints: the total length including its own 16 bytes,
			// then 33, 0 and 1. A 50-byte body gives a length of 66.
			other.getOutputStream().write(ByteBuffer.allocate(16 + body.length).putInt(16 + body.length).putInt(33).putInt(0).putInt(1).put(body).array());
			DataInputStream in = new DataInputStream(other.getInputStream());
			// This skips the 16-byte reply header. Only the first body byte is checked, against
			// the character '0'.
			in.readFully(new byte[16]);
			assertEquals('0', in.read());
			AppDriver.idleUntil(() -> ShareManager.isForceUnbind(RuntimeEnvironment.getApplication(), false), 10000);
		}
		sendAs("wangfang", "wf123456", "10001020001", "收到请回复");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		AppDriver.idleUntil(() -> AppDriver.screen(list).contains("收到请回复"), 10000);
		service.destroy();
		AppDriver.idleUntil(() -> !mServer.store.bound.contains("10001020001"), 10000);
	}

	/** Ticks that came as the service stopped: none may connect and bind once it is destroyed. */
	@Test
	public void noTickBindsAfterTheServiceIsDestroyed() throws Exception
	{
		login("zhangwei", "zw123456");
		ServiceController<MessageService> service = startedService();
		AppDriver.idleUntil(() -> !MessageService.mMsgRequesting, 10000);
		// the account's lock (GlobalManager) and the push socket's (TCPManager) held: the ticks' threads wait to run until the service is gone
		synchronized (GlobalManager.class)
		{
			synchronized (TCPManager.getInstance())
			{
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
				shadowOf(android.os.Looper.getMainLooper()).idle();
				service.destroy();
			}
		}
		// The queued ticks get two wall-clock seconds after the locks are released. A bind
		// reaching the server within that window fails the assertion.
		hold(2000);
		assertFalse(mServer.store.bound.contains("10001020001"));
	}

	/** The newest copy of a message the owner holds, of the given type. */
	private JSONObject last(String owner, int msgType)
	{
		synchronized (mServer.store)
		{
			// The walk goes backward, so the newest appended copy wins.
			for (int i = mServer.store.messages.size() - 1; i >= 0; i--)
			{
				JSONObject message = mServer.store.messages.get(i);
				if (message.optString("Owner").equals(owner) && message.optInt("MsgType") == msgType) return message;
			}
		}
		return null;
	}

	/** How many messages from sender the server keeps unread for owner (not yet listed to any of owner's phones). */
	private int unreadOnServer(String owner, String sender)
	{
		int count = 0;
		synchronized (mServer.store)
		{
			for (JSONObject message : mServer.store.messages)
			{
				if (message.optString("Owner").equals(owner) && message.optString("SenderSN").equals(sender) && message.optInt("ReceiverState") == 0) count++;
			}
		}
		return count;
	}

	/** Waits the wall-clock time the recorders measure, the main looper idling. */
	private static void hold(long ms)
	{
		// idleUntil is given five seconds more than the wait, so its own timeout never comes
		// before the clock passes the end.
		long end = System.currentTimeMillis() + ms;
		AppDriver.idleUntil(() -> System.currentTimeMillis() > end, ms + 5000);
	}

	/** What the microphone or camera would have written into the recording the app started: the newest file of dir. */
	private static byte[] record(File dir, String sound) throws Exception
	{
		File newest = null;
		// Using >= lets a later file with the same timestamp win. A missing or empty directory
		// leaves nothing to write, and the test fails.
		for (File file : dir.listFiles()) if (newest == null || file.lastModified() >= newest.lastModified()) newest = file;
		byte[] bytes = sound.getBytes("UTF-8");
		Files.write(newest.toPath(), bytes);
		return bytes;
	}

	private static void touch(View view, int action)
	{
		// The touch lands at (5, 5), with down time and event time 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
	}

	/** The types of the messages the user sent to sn that the phone keeps as sent (status 2). */
	private static List<Integer> sent(Context context, String sn)
	{
		List<Integer> types = new ArrayList<>();
		// Only the ten newest messages from the top are read, so the three media must be among
		// them.
		for (MessageEntity item : MessageSet.getMessageEntitys(context, sn, Long.MAX_VALUE, 10))
		{
			if (GlobalManager.getSN(context).equals(item.getSenderSN()) && item.getMsgStatus() == 2) types.add(item.getMsgType());
		}
		return types;
	}

	@Test
	public void chatSendsAPictureAVoiceRecordingAndAVideoThatTheServerServesBack() throws Exception
	{
		login("zhangwei", "zw123456");
		Activity chat = openChat("10001010003", "刘建国[保安]");
		String files = AppInfoUtil.getAppFilePath(chat);

		// a picture from the album
		chat.findViewById(R.id.btn_photoes).performClick();
		Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
		File photo = new File(chat.getFilesDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo))
		{
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("extra_path", photo.getPath() + ","));
		// Wait for a picture copy that carries a client batch number, not just any type-2 message.
		AppDriver.idleUntil(() -> last("10001010003", 2) != null && last("10001010003", 2).optLong("ClientBatchNumber") > 0, 10000);
		String picture = last("10001010003", 2).getString("SmsContent");
		assertTrue(http("MS.svc/GetImage?TagID=" + picture + "&Type=1&IsSmall=200", null).length() > 0);

		// a voice recording: hold the record button, then send it from the audition
		View record = chat.findViewById(R.id.rb_record);
		touch(record, MotionEvent.ACTION_DOWN);
		// The recorder measures wall-clock time. This is 1.5 seconds of holding before release.
		hold(1500);
		// The file is overwritten while the button is still down, so the upload that follows the
		// release reads these bytes.
		byte[] voice = record(new File(files + "/renrarix/scjy/audio/record/"), "#!AMR voice");
		touch(record, MotionEvent.ACTION_UP);
		chat.findViewById(R.id.btn_audition_send).performClick();
		assertFalse(AppDriver.screen(chat), chat.findViewById(R.id.tv_record_prompt).isShown()); // the recording's prompt went with its panel
		AppDriver.idleUntil(() -> last("10001010003", 4) != null, 10000);
		String[] audio = last("10001010003", 4).getString("SmsContent").split(",");
		// The voice content is two comma-separated fields: a number of at least 1, then the tag
		// that GetAudio serves.
		assertTrue(Integer.parseInt(audio[0]) >= 1);
		assertEquals(new String(voice, "UTF-8"), http("SSL.svc/GetAudio?TagID=" + audio[1], null));

		// a video: open the recorder, hold its button over two seconds
		chat.findViewById(R.id.btn_video).performClick();
		hold(300); // the camera opens
		View video = chat.findViewById(R.id.rb_video);
		touch(video, MotionEvent.ACTION_DOWN);
		byte[] movie = record(new File(files + "/renrarix/scjy/videos/record/"), "mp4 video");
		// Hold over two seconds, as the recorder needs. The file was written before, so the upload
		// reads it.
		hold(2200);
		touch(video, MotionEvent.ACTION_UP);
		AppDriver.idleUntil(() -> last("10001010003", 5) != null, 10000);
		assertEquals(new String(movie, "UTF-8"), http("SSL.svc/GetVideo?tagid=" + last("10001010003", 5).getString("SmsContent"), null));

		AppDriver.idleUntil(() -> sent(chat, "10001010003").containsAll(Arrays.asList(2, 4, 5)), 10000); // the chat marks the three sent
	}

	/** The item of the conversation list showing this name, its unread badge, or null. */
	private static View conversation(Activity list, String name)
	{
		ListView lv = list.findViewById(R.id.lv_message);
		for (int i = 0; i < lv.getChildCount(); i++)
		{
			// Only the rows the ListView currently shows are checked, since it recycles its
			// children.
			if (lv.getChildAt(i).isShown() && find(lv.getChildAt(i), name) != null) return lv.getChildAt(i);
		}
		return null;
	}

	private static String unread(View item)
	{
		TextView badge = item.findViewById(R.id.tv_unread);
		// A hidden badge reads as "", so "" means no unread count is shown.
		return badge.isShown() ? badge.getText().toString() : "";
	}

	private static void search(Activity list, String text)
	{
		((EditText) list.findViewById(R.id.et_search)).setText(text);
		// This gives the list's filter 300 ms to apply the text.
		hold(300);
	}

	@Test
	public void conversationListShowsUnreadSearchesOpensDeletesAndTheChatSyncs() throws Exception
	{
		sendAs("wangfang", "wf123456", "10001010002", "李老师，周五开会");
		sendAs("wangfang", "wf123456", "10001010002", "地点在三楼");
		sendAs("baoan", "ba123456", "10001010002", "校门口有快递");
		// These are counted on the server before login, because the phone's first poll lists them
		// and they stop being unread. Earlier tests may leave more, so the counts are not fixed.
		String fromWang = "" + unreadOnServer("10001010002", "10001010001"), fromLiu = "" + unreadOnServer("10001010002", "10001010003"); // 2 and 1 when run alone
		Activity home = login("liqiang", "lq123456");
		ServiceController<MessageService> service = startedService();
		AppDriver.idleUntil(() -> !MessageService.mMsgRequesting, 10000); // the service's first poll
		TabHost tabs = ((TabActivity) home).getTabHost();
		tabs.setCurrentTab(1); // the message tab, as its button does
		// Switching tabs does not start the tab's activity here, so its content intent is launched
		// by hand.
		Activity list = AppDriver.launch(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
		AppDriver.idleUntil(() -> conversation(list, "刘建国[保安]") != null && conversation(list, "王芳") != null, 10000);
		assertEquals(fromWang, unread(conversation(list, "王芳")));
		assertEquals(fromLiu, unread(conversation(list, "刘建国[保安]")));
		assertTrue(AppDriver.screen(list).contains("校门口有快递"));

		search(list, "王");
		assertTrue(conversation(list, "王芳") != null && conversation(list, "刘建国[保安]") == null);
		search(list, "赵");
		assertTrue(conversation(list, "王芳") == null && list.findViewById(R.id.sms_iv_empty).isShown());
		search(list, "");

		// open the chat: both messages shown, read; then one more arrives with the next sync (the alarm's broadcast)
		conversation(list, "王芳").performClick();
		Activity chat = AppDriver.follow(10000);
		assertEquals(SendMessageActivity.class, chat.getClass());
		AppDriver.idleUntil(() -> AppDriver.screen(chat).contains("地点在三楼"), 10000);
		assertTrue(AppDriver.screen(chat).contains("李老师，周五开会"));
		// The chat's counter shows the unread of the other conversations only.
		assertEquals(fromLiu + "条未读消息", ((TextView) chat.findViewById(R.id.tv_message_count)).getText().toString()); // the other chat's unread
		sendAs("wangfang", "wf123456", "10001010002", "请带上教案");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication().getPackageName() + 8));
		AppDriver.idleUntil(() -> AppDriver.screen(chat).contains("请带上教案"), 10000);
		chat.onBackPressed();
		AppDriver.idleUntil(() -> conversation(list, "王芳") != null && AppDriver.screen(list).contains("请带上教案"), 10000);
		assertEquals("", unread(conversation(list, "王芳")));

		// delete a conversation from the list (the phone's copy)
		conversation(list, "刘建国[保安]").performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(0);
		AppDriver.idleUntil(() -> conversation(list, "刘建国[保安]") == null, 10000);
		service.destroy();
	}

	private static int newCount()
	{
		return LastMessageSet.getTotalNewMessageCount(RuntimeEnvironment.getApplication());
	}

	@Test
	public void backgroundSyncNotifiesAndTheAlarmBootAndNetworkReceiversDriveIt() throws Exception
	{
		android.app.Application app = RuntimeEnvironment.getApplication();
		login("wangfang", "wf123456");
		ServiceController<MessageService> service = startedService();
		AppDriver.idleUntil(() -> !MessageService.mMsgRequesting, 10000); // the service's first poll
		int before = newCount();

		// the boot: the alarm is set, and the service started
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		hold(200);
		assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		// The alarm repeats every 180 seconds.
		assertEquals(180 * 1000, alarm.getIntervalMs());

		// the alarm fires: the service polls and posts the notification, which opens the message tab
		sendAs("liqiang", "lq123456", "10001010001", "王老师，借一下教室");
		sendAs("liqiang", "lq123456", "10001010001", "第三节课");
		// The alarm is fired by sending its pending intent directly.
		alarm.operation.send();
		AppDriver.idleUntil(() -> newCount() == before + 2, 10000);
		AppDriver.idleUntil(() -> notification() != null && shadowOf(notification()).getContentText().toString().contains("" + (before + 2)), 10000);
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("extra_notification", false));

		// the network comes back: the push socket is to reconnect, and the service polls
		sendAs("liqiang", "lq123456", "10001010001", "谢谢");
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		AppDriver.idleUntil(() -> newCount() == before + 3, 10000);
		assertTrue(ShareManager.isRetryTcpConnect(app, false));
		service.destroy();
	}

	private static Intent push(byte[] payload)
	{
		// Action 10001 carries a payload. Action 10002, used below, carries a client id instead.
		return new Intent("com.igexin.sdk.action.scjy").putExtra("action", 10001).putExtra("payload", payload);
	}

	@Test
	public void getuiPushesFetchTheNewMessageAndAnInvalidTokenLogsOut() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		login("zhangwei", "zw123456");
		AppDriver.idleUntil(() -> !MessageService.mMsgRequesting, 10000);
		sendAs("baoan", "ba123456", "10001020001", "您的孩子已到校");
		// for another user: nothing asked
		app.sendBroadcast(push("{\"Type\":1,\"Data\":{\"SN\":\"10001020002\",\"Content\":\"新消息\",\"MsgType\":1}}".getBytes("UTF-8")));
		hold(500);
		assertFalse(hasConversation(app, "10001010003"));
		app.sendBroadcast(push("{\"Type\":1,\"Data\":{\"SN\":\"10001020001\",\"Content\":\"新消息\",\"MsgType\":1}}".getBytes("UTF-8")));
		AppDriver.idleUntil(() -> hasConversation(app, "10001010003"), 10000);

		// the client id arrives (10002): the token is checked; the server no longer knows it, so the app logs out
		mServer.store.tokens.remove(GlobalManager.getToken(app));
		app.sendBroadcast(new Intent("com.igexin.sdk.action.scjy").putExtra("action", 10002).putExtra("clientid", "cid-1"));
		AppDriver.idleUntil(() -> ShareManager.getAccount(app).isEmpty(), 10000);
	}

	private static boolean hasConversation(Context app, String sn)
	{
		for (MessageEntity item : LastMessageSet.getMessageEntitys(app)) if (item.getRecObject().equals(sn)) return true;
		return false;
	}

	private static String toast()
	{
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	@Test
	public void aMessageIsSharedOutThroughTheShareBoardAndWeChatAnswersItsEntry() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A picture (type 2) from 10001010001 to 10001020001 is put on the server before login, so
		// the chat has one to show and share.
		server.MessageModule.deliver(mServer.store, mServer.store.person("10001010001"), "10001020001", mServer.store.putFile(png.toByteArray()), 2, 0);
		login("zhangwei", "zw123456");
		Activity chat = openChat("10001010001", "王芳");
		send(chat, "周末亲子活动通知");
		AppDriver.idleUntil(() -> find(chat.findViewById(R.id.lv_message), "周末亲子活动通知") != null, 10000);
		menu(chat, "周末亲子活动通知", "分享");
		AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
		// The board lists five targets, and WEIXIN comes first.
		assertEquals(5, board.getListView().getAdapter().getCount());
		assertEquals("WEIXIN", board.getListView().getAdapter().getItem(0).toString());
		shadowOf(board).clickOnItem(0);
		// No client is installed in the test environment, so the share ends in a toast naming the
		// platform.
		AppDriver.idleUntil(() -> "WEIXIN client is not installed".equals(ShadowToast.getTextOfLatestToast()), 10000);

		// the teacher's picture, once the chat has fetched it, goes to the board with its bitmap
		List<View> pictures = new ArrayList<>();
		AppDriver.idleUntil(() -> { pictures.clear(); collect(chat.findViewById(R.id.lv_message), R.id.div_image, pictures);
			return !pictures.isEmpty() && ((DynamicImageView) pictures.get(0)).getSrcBitmap() != null; }, 10000);
		// The toast is cleared so the next wait cannot match the earlier toast.
		ShadowToast.reset();
		pictures.get(0).performLongClick();
		// Item 2 of the picture's menu opens the board. Item 1 on the board is the second target.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // 分享
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // WEIXIN_CIRCLE on the board
		AppDriver.idleUntil(() -> "WEIXIN_CIRCLE client is not installed".equals(ShadowToast.getTextOfLatestToast()), 10000);

		// WeChat answers through the app's WXEntryActivity, which reads the answer and closes
		Bundle answer = new Bundle();
		// Error code 0 is the answer's success code.
		answer.putInt("_wxapi_baseresp_errcode", 0);
		Activity entry = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(answer));
		assertTrue(entry.isFinishing());
	}

	@Test
	public void aPictureSharedInGoesThroughTheAddressBookToTheChat() throws Exception
	{
		login("zhangwei", "zw123456");
		AppDriver.idleUntil(() -> !MessageService.mMsgRequesting, 10000);
		// Dropping the in-memory account makes the share launch start through the splash screen
		// again.
		GlobalManager.destory();
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.png");
		try (FileOutputStream out = new FileOutputStream(photo))
		{
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// the system's share sheet starts the launcher's SEND filter
		AppDriver.launch(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		assertEquals(HomeActivity.class, AppDriver.follow(10000).getClass());
		Activity book = AppDriver.follow(10000);
		assertEquals(AddressBookActivity.class, book.getClass());
		ListView teachers = AddressBookTest.list(book, 0);
		AddressBookTest.waitRows(teachers, "王芳");
		AddressBookTest.row(teachers, "王芳").performClick();
		book.findViewById(R.id.btn_send_message).performClick();
		Activity chat = AppDriver.follow(10000);
		assertEquals(SendMessageActivity.class, chat.getClass());
		AppDriver.idleUntil(() -> last("10001010001", 2) != null && last("10001010001", 2).optString("SenderSN").equals("10001020001")
				&& ShadowToast.getLatestToast() != null && toast().equals(chat.getString(R.string.umeng_share_success)), 10000);
		assertTrue(book.isFinishing());

		// a gallery that shares a content address whose provider gives no file path: the app starts without the picture
		GlobalManager.destory();
		// No provider answers this address, so it resolves to no file path.
		AppDriver.launch(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.nothing/1"))
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		assertEquals(HomeActivity.class, AppDriver.follow(10000).getClass());
	}

	@Test
	public void theChatShowsItsHistoryTenAtATime() throws Exception
	{
		for (int i = 1; i <= 12; i++) sendAs("baoan", "ba123456", "10001010001", "门卫通知" + i + "号");
		Activity home = login("wangfang", "wf123456");
		ServiceController<MessageService> service = startedService(); // polls while messages come
		TabHost tabs = ((TabActivity) home).getTabHost();
		tabs.setCurrentTab(1);
		Activity list = AppDriver.launch(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
		AppDriver.idleUntil(() -> conversation(list, "刘建国[保安]") != null && AppDriver.screen(list).contains("门卫通知12号"), 10000);
		conversation(list, "刘建国[保安]").performClick();
		Activity chat = AppDriver.follow(10000);
		ListView messages = chat.findViewById(R.id.lv_message);
		// One header row plus the newest ten: messages 3 to 12.
		assertEquals(1 + 10, messages.getAdapter().getCount()); // the header and the newest ten
		assertTrue(messages.getAdapter() != null && AppDriver.screen(chat).contains("门卫通知3号") && !AppDriver.screen(chat).contains("门卫通知2号"));
		// Showing the header loads the older ones: 1 and 2, for thirteen rows in all.
		AppDriver.idleUntil(() -> messages.getAdapter().getCount() >= 1 + 12, 10000); // the header shown: the older ones come in
		messages.setSelection(0);
		AppDriver.idleUntil(() -> AppDriver.screen(chat).contains("门卫通知1号"), 10000);
		service.destroy();
	}
}
