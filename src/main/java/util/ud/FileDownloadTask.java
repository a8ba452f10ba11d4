/*
 * Worker thread that takes FileEntity requests from a queue keyed by tag and downloads each over
 * HttpURLConnection into the entity's full path, resuming from its saved byte offset. addEntity
 * and cancelEntity run on caller threads and share the queue with the worker under this object's
 * monitor. get waits on that monitor when the queue is empty, and addEntity wakes it with
 * notifyAll. Each request that gets past the early checks is removed from the queue and ends as
 * FAIL, SUCCESS or CANCEL, and its callbacks are told. A request already cancelled before it
 * starts is removed without any callback.
 */
package util.ud;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import util.base.BaseTask;
import util.base.IOUtil;
import util.base.LogUtil;
import util.base.MobilePhoneUtil;
import util.base.OrderSet;
import util.base.StringUtil;
import util.http.HttpClientException;
import util.http.HttpRequest;
import util.http.HttpServerException;

public class FileDownloadTask extends BaseTask {

	/** Context */
	private Context context;
	/** 文件下载请求列表 */
	private OrderSet<String, FileEntity> orderSet = new OrderSet<String, FileEntity>();

	/**
	 * Constructor
	 *
	 * @param context
	 */
	public FileDownloadTask(Context context) {
		super();

		this.context = context;
	}

	@Override
	protected void taskExecute() {
		// Runs until the inherited interrupt flag is set; each pass handles at most one request.
		while (!interrupt) {

			FileEntity fileRequest = get();

			// Null means the queue was empty and get waited; looping back polls again after the
			// wake-up.
			if (fileRequest == null) {
				remove(fileRequest);
				continue;
			}

			// Cancelled before any transfer started: dropped with no status change or callback.
			if (fileRequest.isCancel()) {
				remove(fileRequest);
				continue;
			}

			if (!MobilePhoneUtil.isNetworkAvailable(context)) {
				fileRequest.setFileLoadStatus(FileEntity.FileStatus.FAIL);
				remove(fileRequest);
				downloadCallback(fileRequest);
				continue;
			}

			// With no resume offset, any old file is deleted so the download starts clean.
			if (fileRequest.getRange() <= 0) {
				IOUtil.deleteFile(fileRequest.getFullPath());
			}

			// The offset must equal the bytes already on disk. For example, range 5000 with a
			// 3000-byte file deletes the file and restarts from 0.
			if (fileRequest.getRange() != IOUtil.getFileLength(fileRequest.getFullPath())) {
				IOUtil.deleteFile(fileRequest.getFullPath());
				fileRequest.setRange(0l);
			}

			HttpURLConnection conn = null;
			InputStream is = null;
			OutputStream os = null;
			RandomAccessFile file = null;
			try {

				HttpRequest httpRequest = fileRequest.getHttpRequest();

				LogUtil.e("download_url", httpRequest.getFullUrl());

				// 构造一个URL地址
				URL url = new URL(httpRequest.getRequestUrl());

				// 打开连接
				conn = (HttpURLConnection) url.openConnection();

				String method = HttpRequest.HttpMethod.getMethod(httpRequest.getHttpMethod());

				// 设置请求方式
				conn.setRequestMethod(method);

				// 设置是否使用缓存
				conn.setUseCaches(httpRequest.isUseCaches());

				/* http header */
				// General Header
				conn.setRequestProperty("Connection", httpRequest.getConnection());

				// Request Header
				conn.setRequestProperty("Accept", httpRequest.getAccept());
				if (!StringUtil.isEmpty(httpRequest.getAcceptCharset())) {
					conn.setRequestProperty("Accept-Charset", httpRequest.getAcceptCharset());
				}
				if (!StringUtil.isEmpty(httpRequest.getAcceptEncoding())) {
					conn.setRequestProperty("Accept-Encoding", httpRequest.getAcceptEncoding());
				}
				if (!StringUtil.isEmpty(httpRequest.getAcceptLanguage())) {
					conn.setRequestProperty("Accept-Language", httpRequest.getAcceptLanguage());
				}
				if (!StringUtil.isEmpty(httpRequest.getAuthorization())) {
					conn.setRequestProperty("Authorization", httpRequest.getAuthorization());
				}
				if (!StringUtil.isEmpty(httpRequest.getUserAgent())) {
					conn.setRequestProperty("UserAgent", httpRequest.getUserAgent());
				}

				// Entity Header
				if (!StringUtil.isEmpty(httpRequest.getContentEncoding())) {
					conn.setRequestProperty("Content-Encoding", httpRequest.getContentEncoding());
				}
				if (!StringUtil.isEmpty(httpRequest.getContentLanguage())) {
					conn.setRequestProperty("Content-Language", httpRequest.getContentLanguage());
				}
				conn.setRequestProperty("Content-Length", httpRequest.getContentLength());
				if (!StringUtil.isEmpty(httpRequest.getContentType())) {
					conn.setRequestProperty("Content-Type", httpRequest.getContentType());
				}

				// 设置连接超时时间
				conn.setConnectTimeout(httpRequest.getConnectTimeout());

				// 设置读取返回数据超时时间
				conn.setReadTimeout(httpRequest.getReadTimeout());

				if (fileRequest.getRange() > 0) {
					// Only sent when resuming, so the server is asked to start at the saved
					// offset.
					conn.setRequestProperty("RANGE", "bytes=" + fileRequest.getRange());
				}

				// 设置是否允许网络重定向
				conn.setInstanceFollowRedirects(httpRequest.isRedirect());

				// 设置是否输出、输入
				conn.setDoOutput(httpRequest.getHttpMethod() == HttpRequest.HttpMethod.POST ? true : false);
				conn.setDoInput(true);

				conn.connect();

				if (HttpRequest.HttpMethod.POST == httpRequest.getHttpMethod()) {

					// 往服务器写数据
					os = conn.getOutputStream();

					// 写数据
					httpRequest.write(os);

					// flush
					os.flush();

					// 关闭写数据流，关闭输出流
					os.close();
				}

				// Codes other than 200 that are not 4xx, 5xx or -1 (for example 206) fall through
				// and are read like a success. Thrown exceptions land in the catch below and end
				// as FAIL.
				if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				} else {
					LogUtil.e("download_responseCode", conn.getResponseCode() + "");
					if (conn.getResponseCode() >= 400 && conn.getResponseCode() < 500) {
						throw new HttpClientException();
					} else if (conn.getResponseCode() >= 500 && conn.getResponseCode() < 600) {
						throw new HttpServerException();
					} else if (-1 == conn.getResponseCode()) {
						throw new IOException();
					}
				}

				// When resuming, this is the length of the remaining part, not the whole file. -1
				// means unknown and is rejected just below.
				long totalFileCount = conn.getContentLength();

				LogUtil.e("download_totalFileCount", totalFileCount + "");

				if (totalFileCount <= 0) {
					fileRequest.setFileLoadStatus(FileEntity.FileStatus.FAIL);
					remove(fileRequest);
					downloadCallback(fileRequest);
					// This continue still runs the finally block, so the connection is closed.
					continue;
				}

				is = conn.getInputStream();

				IOUtil.createFile(fileRequest.getFullPath());
				// Opening in "rw" and seeking keeps the bytes already on disk and writes after
				// them.
				file = new RandomAccessFile(fileRequest.getFullPath(), "rw");
				file.seek(fileRequest.getRange());

				long totalReadCount = fileRequest.getRange();
				byte[] b = new byte[1024];
				int len = 0;
				long time = System.currentTimeMillis();
				// Cancel and interrupt are checked before each 1024-byte read, so either stops the
				// transfer within one chunk and leaves a partial file.
				while (!interrupt && !fileRequest.isCancel() && (len = is.read(b)) != -1) {
					totalReadCount += len;

					file.write(b, 0, len);

					// Progress is bytes on disk over the offset plus the remaining length. With
					// range 5000 and content length 15000, after 1000 bytes it is 6000/20000 =
					// 30%.
					float p = totalReadCount * 1.0f / ((totalFileCount + fileRequest.getRange()) * 1.0f) * 100;
					fileRequest.setProgress((int) p);

					// Progress is stored on every chunk, but callbacks fire at most about every
					// two seconds.
					if (System.currentTimeMillis() - time > 2 * 1 * 1000) {
						time = System.currentTimeMillis();

						downloadCallback(fileRequest);
					}
				}
				// 关闭输入流，关闭文件
				is.close();
				file.close();

				LogUtil.e("download_totalReadCount", totalReadCount + "");

				if (!interrupt && !fileRequest.isCancel()) {
					// Success requires exactly offset plus remaining length bytes. A short stream,
					// such as a dropped connection, becomes FAIL.
					if (totalReadCount != totalFileCount + fileRequest.getRange()) {
						fileRequest.setFileLoadStatus(FileEntity.FileStatus.FAIL);
					} else {
						fileRequest.setFileLoadStatus(FileEntity.FileStatus.SUCCESS);
					}
				} else {
					fileRequest.setFileLoadStatus(FileEntity.FileStatus.CANCEL);
				}

				remove(fileRequest);
				downloadCallback(fileRequest);
				// Skips the FAIL handling below, which is reached only when the try block threw.
				continue;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (os != null)
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (file != null)
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (conn != null)
					conn.disconnect();
			}

			fileRequest.setFileLoadStatus(FileEntity.FileStatus.FAIL);
			remove(fileRequest);
			downloadCallback(fileRequest);
		}
	}

	/**
	 * Callbacks run on this worker thread, not on the thread that queued the request.
	 */
	private void downloadCallback(FileEntity entity) {
		entity.notifyFileStatus();
	}

	private synchronized FileEntity offer(FileEntity entity) {
		return orderSet.offer(entity.getTag(), entity);
	}

	/**
	 * Returns null after waiting rather than re-polling. wait releases the monitor so addEntity
	 * can enqueue and notify.
	 */
	private synchronized FileEntity get() {
		FileEntity poll = orderSet.get();
		if (poll == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return poll;
	}

	private synchronized void remove(FileEntity entity) {
		orderSet.remove(entity);
	}

	private synchronized boolean isEmpty() {
		return orderSet.size() <= 0;
	}

	/**
	 * If offer returns an entity already held under the same tag, its callbacks are copied onto
	 * the incoming entity. Otherwise the new request is marked WAITING and its listeners are told
	 * at once.
	 */
	public synchronized void addEntity(FileEntity entity) {
		FileEntity fileEntity = offer(entity);
		if (fileEntity != null) {
			for (int i = 0; i < fileEntity.getFileCallbacks().size(); i++) {
				entity.addFileCallback(fileEntity.getFileCallbacks().get(i));
			}
		} else {
			entity.setFileLoadStatus(FileEntity.FileStatus.WAITING);
			downloadCallback(entity);
		}
		if (!isEmpty()) {
			// Wakes the worker blocked in get.
			notifyAll();
		}
	}

	public synchronized void cancelEntity(FileEntity entity) {
		// The flag is set on the instance found by tag, which may differ from the argument. The
		// download loop checks it before each chunk.
		FileEntity fileEntity = orderSet.get(entity.getTag());
		// 任务可能已完成并移出队列
		if (fileEntity != null) {
			fileEntity.setCancel(true);
		}
	}
}
