/*
 * Sends requests through HttpManager to a loopback HttpServer and checks how HttpResponse maps the
 * replies onto an entity and onto task errors. Each test goes through send, which blocks on a
 * one-slot queue until the callback hands back the finished task. ResultEntity reads the
 * code/msg/result envelope, and Response supplies the task error messages.
 */
package util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import util.base.IOUtil;
import util.base.JsonParser;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
	private HttpServer server;
	private String host;
	private final Context context = RuntimeEnvironment.getApplication();

	/** code/msg/result envelope, as the whiteboard session API answers */
	public static class ResultEntity extends HttpEntity {
		public String result;

		@Override
		protected boolean parseHeadInfo(String headInfo) throws Exception {
			JSONObject json = new JSONObject(headInfo);
			// Only code "1" counts as success, and only then is result parsed into the field, so a
			// failed reply leaves result null.
			boolean success = "1".equals(json.getString("code"));
			if (success)
				parseEntity(json.getString("result"));
			return success;
		}

		@Override
		protected String parseMessage(String headInfo) throws Exception {
			// optString gives "" when msg is absent, as it is in the success replies.
			return new JSONObject(headInfo).optString("msg");
		}

		@Override
		protected void parseEntity(String data) {
			result = data;
		}
	}

	static class Response extends HttpResponse {
		Response() {
			super(ResultEntity.class);
			setErrsMsg();
		}

		@Override
		public void setErrsMsg() {
			// The crash test expects "server" as the message for a server error.
			errsMsg = Arrays.asList("network", "client", "no response", "server", "data");
		}
	}

	/** Loopback server: /sum adds the JSON body's a and b; /user needs token=t1 and greets name; /crash fails. */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build host.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String body = IOUtil.getStringByInputStream(ex.getRequestBody(), "utf-8");
			String reply;
			int status = 200;
			try {
				if (path.equals("/api/session/sum") && ex.getRequestMethod().equals("POST")) {
					JSONObject in = new JSONObject(body);
					reply = "{\"code\":\"1\",\"result\":\"" + (in.getInt("a") + in.getInt("b")) + "\"}";
				} else if (path.equals("/api/user") && query.contains("token=t1")) {
					// The regex keeps the raw text after name= up to the next &, then decodes it.
					// The reply therefore shows whether the client encoded the space, the
					// ampersand and the non-ASCII letters.
					String name = URLDecoder.decode(query.replaceAll(".*name=([^&]*).*", "$1"), "utf-8");
					reply = "{\"code\":\"1\",\"result\":\"hello " + name + "\"}";
				} else if (path.equals("/api/user")) {
					reply = "{\"code\":\"0\",\"msg\":\"token invalid\"}";
				} else {
					// Any other path, including /api/crash, gets a 500 with an empty body.
					status = 500;
					reply = "";
				}
			} catch (JSONException e) {
				// A POST body that is not JSON gets a "not json" reply, still with status 200.
				reply = "not json";
			}
			byte[] bytes = reply.getBytes("utf-8");
			// A length of -1 tells HttpServer there is no body, which the empty 500 reply needs; 0
			// would mean a chunked body.
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private HttpResponse send(HttpRequest request) throws InterruptedException {
		// Capacity 1 fits the single callback per request. poll waits up to 10 s; on a timeout it
		// returns null, and the next line then throws NullPointerException.
		final BlockingQueue<HttpTask> done = new ArrayBlockingQueue<>(1);
		Response response = new Response();
		HttpManager.startRequest(context, request, response, new HttpCallback() {
			@Override
			public void onHttpComplete(HttpTask httpTask) {
				done.add(httpTask);
			}
		});
		HttpTask task = done.poll(10, TimeUnit.SECONDS);
		// The task handed to the callback must carry the same response object that was passed in.
		assertEquals(response, task.getHttpResponse());
		return response;
	}

	private HttpRequestN userRequest(String token) {
		HttpRequestN request = new HttpRequestN();
		request.hostAddress = host;
		// The server matches /api/user, so host, "api/" and "user" must join into that path.
		request.hostAddressType = "api/";
		request.action = "user";
		request.params.put("token", token);
		// A name with a space, an ampersand and non-ASCII letters, used to check that query values
		// are encoded in UTF-8.
		request.params.put("name", "王 小&明");
		return request;
	}

	@Test
	public void jsonRequestIsPostedAndParsed() throws Exception {
		HttpRequestJ request = new HttpRequestJ(new JsonParser() {
			@Override
			public Object toObject() {
				try {
					return new JSONObject().put("a", 2).put("b", 40);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void parseJsonString(String jsonStr) {
			}
		});
		// 2 + 40 must come back as the result string "42".
		request.setHttpMethod(HttpRequest.HttpMethod.POST);
		request.setHostAddress(host + "api/session/sum");
		request.setContentType("application/json");

		HttpResponse response = send(request);
		assertEquals(HttpResponse.TaskError.NONE, response.getTaskError());
		assertTrue(response.getBaseEntity().isSuccess());
		assertEquals("42", ((ResultEntity) response.getBaseEntity()).result);
	}

	@Test
	public void paramsRequestGoesInTheQueryAndErrorsAreReported() throws Exception {
		HttpResponse response = send(userRequest("t1"));
		assertTrue(response.getBaseEntity().isSuccess());
		assertEquals("hello 王 小&明", ((ResultEntity) response.getBaseEntity()).result);

		response = send(userRequest("wrong"));
		// A code "0" reply still completes the transfer: there is no task error, but the entity
		// reports failure and carries the server's msg.
		assertEquals(HttpResponse.TaskError.NONE, response.getTaskError());
		assertFalse(response.getBaseEntity().isSuccess());
		assertEquals("token invalid", response.getBaseEntity().getMessage());

		HttpRequestN crash = userRequest("t1");
		// Action "crash" makes the path /api/crash, which the server answers with a 500.
		crash.action = "crash";
		response = send(crash);
		assertEquals(HttpResponse.TaskError.SEVER_EXCEPTION, response.getTaskError());
		assertEquals("server", response.getTaskErrorMessage());
	}
}
