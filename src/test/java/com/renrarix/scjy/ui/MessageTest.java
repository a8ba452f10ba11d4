package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.message.SendMessageActivity;
import com.renrarix.scjy.util.network.http.HttpManager;

import org.json.JSONObject;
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
	}
}
