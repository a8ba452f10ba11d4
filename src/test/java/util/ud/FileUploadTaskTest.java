/*
 * Uploads a 5000-byte file with FileUploadManager to a loopback server that stores the body and
 * replies with a key built from its length. The test then checks the callback statuses, the bytes
 * received, the progress and the parsed key. KeyEntity turns the reply's code into success and its
 * key into the message.
 */
package util.ud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import util.http.HttpEntity;
import util.http.HttpRequest;
import util.http.HttpRequestN;
import util.http.HttpResponse;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTaskTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** {"code":"1","key":...}: the server's name for the stored file */
	public static class KeyEntity extends HttpEntity {
		@Override
		protected boolean parseHeadInfo(String headInfo) throws Exception {
			return "1".equals(new JSONObject(headInfo).getString("code"));
		}

		@Override
		protected String parseMessage(String headInfo) throws Exception {
			// The key field is read as the message, so getMessage returns the server's name for
			// the stored file.
			return new JSONObject(headInfo).optString("key");
		}

		@Override
		protected void parseEntity(String data) {
		}
	}

	@Test
	public void uploadsTheFileToTheServer() throws Exception {
		final BlockingQueue<byte[]> stored = new ArrayBlockingQueue<>(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload", ex -> {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = ex.getRequestBody();
			byte[] b = new byte[4096];
			// Reads the whole body in 4 KB chunks, so stored holds exactly the bytes sent.
			for (int len; (len = is.read(b)) != -1; )
				bos.write(b, 0, len);
			stored.add(bos.toByteArray());
			// The code is 1 only for POST, and the key is "k" plus the body length, so a 5000-byte
			// body gives "k5000".
			byte[] reply = ("{\"code\":\"" + (ex.getRequestMethod().equals("POST") ? 1 : 0) + "\",\"key\":\"k" + bos.size() + "\"}").getBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		try {
			byte[] data = new byte[5000];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) (i * 31);
			File file = new File(folder.getRoot(), "voice.amr");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();

			HttpRequestN request = new HttpRequestN();
			request.setHttpMethod(HttpRequest.HttpMethod.POST);
			request.setHostAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
			// setErrsMsg is left empty because no task error is expected here.
			HttpResponse response = new HttpResponse(KeyEntity.class) {
				@Override
				public void setErrsMsg() {
				}
			};
			FileEntity entity = new FileEntity(request, response, folder.getRoot() + "/", "voice.amr");
			// Capacity 10 leaves room for more callbacks than the two statuses checked, so add
			// does not throw if extra ones arrive.
			final BlockingQueue<FileEntity.FileStatus> statuses = new ArrayBlockingQueue<>(10);
			entity.addFileCallback(new FileCallback() {
				@Override
				public void notifyFileStatus(FileEntity fileEntity) {
					statuses.add(fileEntity.getFileLoadStatus());
				}
			});
			FileUploadManager.requestUploadFile(RuntimeEnvironment.getApplication(), entity);

			// WAITING must come first, then SUCCESS; each poll waits up to 10 s.
			assertEquals(FileEntity.FileStatus.WAITING, statuses.poll(10, TimeUnit.SECONDS));
			assertEquals(FileEntity.FileStatus.SUCCESS, statuses.poll(10, TimeUnit.SECONDS));
			assertArrayEquals(data, stored.poll(1, TimeUnit.SECONDS));
			assertEquals(100, entity.getProgress());
			assertEquals("k5000", response.getBaseEntity().getMessage());
		} finally {
			// Stops the upload manager even when an assertion fails, before the server is shut
			// down.
			FileUploadManager.destory();
			server.stop(0);
		}
	}
}
