/*
 * Sends requests through HttpManager.startRequest to the stub server and waits for each response
 * on the HTTP request broadcast. A login first fetches the server info for 10001 and then sends
 * the login itself. Tests cover a token that CheckToken accepts, a made-up token, a wrong
 * password, and a closed port that yields SERVER_NO_RESPONSE. tearDown resets HttpManager after
 * each test.
 */
package com.renrarix.scjy.util.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.ServerInfoEntity;
import com.renrarix.scjy.http.request.CheckTokenRequest;
import com.renrarix.scjy.http.request.GetSchoolServerInfoRequest;
import com.renrarix.scjy.http.request.LoginRequest;
import com.renrarix.scjy.http.response.CheckTokenResponse;
import com.renrarix.scjy.http.response.GetSchoolServerInfoResponse;
import com.renrarix.scjy.http.response.LoginResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpRequest;
import com.renrarix.scjy.util.network.http.HttpResponse;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The app's request path: HttpManager.startRequest -> HttpTask -> stub server -> response broadcast 3. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest
{
	/**
	 * The Robolectric application context, used for requests, broadcasts and ShareManager alike.
	 */
	private Context mContext;

	@Before
	public void setUp() throws Exception
	{
		StubServer.fresh();
		mContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown()
	{
		HttpManager.destory();
	}

	/** Starts the request as the screens do and waits for the broadcast that hands its response back. */
	private HttpResponse request(HttpRequest request, HttpResponse response)
	{
		// A one-element array lets the lambda store the response, since it cannot assign a local
		// variable.
		final HttpResponse[] received = new HttpResponse[1];
		// Registered before startRequest, so a response broadcast right away is not missed.
		BroadcastManager broadcast = new BroadcastManager(mContext, new int[] { BroadcastManager.ACTION_HTTP_REQUEST });
		broadcast.setBroadcastListener(msg -> received[0] = (HttpResponse) msg.obj);
		HttpManager.startRequest(mContext, request, response);
		// Polls for up to 10 seconds. Each pass idles the main looper for 10 ms so the broadcast
		// is delivered, then sleeps 10 ms of real time so the request thread can progress.
		long end = System.currentTimeMillis() + 10000;
		while (received[0] == null && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
		// Unregisters the receiver before the assert can throw, whether a response came or not.
		broadcast.onDestory();
		assertNotNull("no response", received[0]);
		return received[0];
	}

	private HttpResponse login(String password)
	{
		// The server info request goes first and must return code 0 before the login is sent.
		GetSchoolServerInfoResponse info = (GetSchoolServerInfoResponse) request(new GetSchoolServerInfoRequest(ServerInfoEntity.class, "10001"), new GetSchoolServerInfoResponse());
		assertEquals(0, info.getBaseEntity().getCode());
		// LoginResponse gets the same 10001, user name and password as the request.
		return request(new LoginRequest(PersonEntity.class, "10001", "wangfang", password), new LoginResponse("10001", "wangfang", password));
	}

	@Test
	public void loginIssuesTokenThatCheckTokenAccepts()
	{
		HttpResponse response = login("wf123456");
		assertEquals(AsyncTask.TaskError.NONE, response.getTaskError());
		PersonEntity person = (PersonEntity) response.getBaseEntity();
		assertEquals(0, person.getCode());
		assertEquals("王芳", person.getRealName());
		// The issued token is also the one GlobalManager.getToken reads back.
		assertEquals(person.getToken(), GlobalManager.getToken(mContext));

		PersonEntity checked = (PersonEntity) request(new CheckTokenRequest(PersonEntity.class, person.getToken()), new CheckTokenResponse()).getBaseEntity();
		assertEquals(0, checked.getCode());
		assertEquals(person.getSN(), checked.getSN());

		// A token the server never issued gets code 1 and the re-login message.
		PersonEntity madeUp = (PersonEntity) request(new CheckTokenRequest(PersonEntity.class, "madeuptoken"), new CheckTokenResponse()).getBaseEntity();
		assertEquals(1, madeUp.getCode());
		assertEquals("令牌无效，请重新登录", madeUp.getErrReason());
	}

	@Test
	public void wrongPasswordIsRefused()
	{
		HttpResponse response = login("wrong123");
		assertEquals(AsyncTask.TaskError.NONE, response.getTaskError());
		assertEquals(1, response.getBaseEntity().getCode());
		assertEquals("用户名或密码错误", response.getBaseEntity().getErrReason());
	}

	@Test
	public void unreachableServerSetsTaskError() throws Exception
	{
		// Binding port 0 lets the system pick a free port, and closing it at once leaves nothing
		// listening there.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		ShareManager.setHttpHostAddress(mContext, "http://127.0.0.1:" + closedPort);
		HttpResponse response = request(new LoginRequest(PersonEntity.class, "10001", "wangfang", "wf123456"), new LoginResponse("10001", "wangfang", "wf123456"));
		// The failed connection shows as a task error rather than as a server code.
		assertEquals(AsyncTask.TaskError.SERVER_NO_RESPONSE, response.getTaskError());
		assertFalse(response.getTaskErrorMessage().isEmpty());
	}
}
