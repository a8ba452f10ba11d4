package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.message.MessageActivity;
import com.renrarix.scjy.ui.activity.message.SendMessageActivity;
import com.renrarix.scjy.util.network.http.HttpManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Messages and chat (issue 14): the conversation list, the chat screen, background sync, push. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest
{
	private StubServer mServer;

	@Before
	public void setUp() throws Exception
	{
		mServer = StubServer.shared();
		MessageService.mMsgRequesting = false; // a static: a new process starts with none under way
	}

	@After
	public void tearDown()
	{
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** Logs in through the login screen and waits for the home screen. */
	static Activity login(String user, String password) throws Exception
	{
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
		return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SendMessageActivity.class).putExtra("extra_sends", send));
	}

	private int stored(String owner, String content)
	{
		int count = 0;
		synchronized (mServer.store)
		{
			for (JSONObject message : mServer.store.messages)
			{
				if (message.optString("Owner").equals(owner) && message.optString("SmsContent").equals(content)) count++;
			}
		}
		return count;
	}

	@Test
	public void chatSendsTextThatTheServerStoresForBothSides() throws Exception
	{
		login("zhangwei", "zw123456");
		Activity chat = openChat("10001010001", "王芳");
		EditText content = chat.findViewById(R.id.et_content);
		content.setText("老师好，明天有课吗");
		chat.findViewById(R.id.btn_send).performClick();
		content.setText("谢谢老师");
		chat.findViewById(R.id.btn_send).performClick();
		AppDriver.idleUntil(() -> stored("10001010001", "谢谢老师") == 1, 10000);
		assertEquals(1, stored("10001010001", "老师好，明天有课吗"));
		assertEquals(1, stored("10001020001", "谢谢老师"));
		String screen = AppDriver.screen(chat);
		assertTrue(screen, screen.contains("老师好，明天有课吗") && screen.contains("谢谢老师"));
	}

	/** What another user's phone does: logs in (SSL.svc Login) and sends a text (UploadService SubmitSMS, POST1 form). */
	private JSONObject sendAs(String user, String password, String receiverSN, String content) throws Exception
	{
		String token = new JSONObject(http("SSL.svc/Login?Orgcode=10001&Username=" + user + "&Password=" + password, null)).getJSONObject("Data").getString("Token");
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
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) bytes.write(b);
		return bytes.toString("UTF-8");
	}

	/** The message service as HomeActivity starts it. */
	private static ServiceController<MessageService> startedService()
	{
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
	}

	private static Notification notification()
	{
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(1);
	}

	@Test
	public void pushSocketBindsAndBringsTheOtherSidesMessageToTheConversationList() throws Exception
	{
		login("zhangwei", "zw123456");
		ServiceController<MessageService> service = startedService();
		AppDriver.idleUntil(() -> !MessageService.mMsgRequesting, 10000); // the first poll is done
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK)); // connects, asks the address (32), reconnects
		AppDriver.idleUntil(() -> mServer.store.bound.contains("10001020001"), 10000); // and binds (33)
		sendAs("wangfang", "wf123456", "10001020001", "请记得带作业本");
		sendAs("wangfang", "wf123456", "10001020001", "下午三点放学");
		AppDriver.idleUntil(() -> notification() != null && shadowOf(notification()).getContentText().toString().contains("2"), 10000);
		Activity list = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
		AppDriver.idleUntil(() -> AppDriver.screen(list).contains("下午三点放学"), 10000);
		String screen = AppDriver.screen(list);
		assertTrue(screen, screen.contains("王芳") && screen.contains("2"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK)); // heartbeat (21) on the bound socket
		service.destroy();
		AppDriver.idleUntil(() -> !mServer.store.bound.contains("10001020001"), 10000);
	}
}
