/*
 * Uploads queued files over HTTP one at a time on a single worker loop. addEntity stores entities
 * in a tag-keyed OrderSet and wakes the loop. taskExecute takes the next entity through get, opens
 * a connection from the entity's HttpRequest and sends headers. It then streams whatever
 * httpRequest.write emits, the file bytes from the resume offset, and whatever
 * httpRequest.writeFinish emits, before reading and parsing the response. Each finished outcome
 * sets a status, removes the entity from the set and fires its callbacks. All queue access is
 * synchronized on this task object, which is also the monitor for wait and notifyAll.
 */
package util.ud;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

/**
 * 文件上传任务，上传实现类
 */
public class FileUploadTask extends BaseTask {
	
	/**
	 * Used only to check network availability before each upload.
	 */
	private Context context;
	
	public FileUploadTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected void taskExecute() {
		// Runs until the inherited interrupt flag is set; each pass handles at most one entity and
		// then loops back for the next.
		while (interrupt == false) {
			FileEntity entity = get();
			
			// get returns null after waking from an empty-queue wait, so the loop simply retries.
			if (entity == null) {
				remove(entity);
				continue;
			}
			if (entity.isCancel()) {
				remove(entity);
				continue;
			}
			//断点位置超出文件长度
			if (entity.getRange() > IOUtil.getFileLength(entity.getFullPath())) {
				// The resume offset lies past the current file length, so resuming is impossible
				// and the entity fails without opening a connection.
				remove(entity);
				entity.setFileLoadStatus(FileEntity.FileStatus.FAIL);
				uploadCallback(entity);
				continue;
			}
			if (!MobilePhoneUtil.isNetworkAvailable(context)) {
				remove(entity);
				entity.setFileLoadStatus(FileEntity.FileStatus.FAIL);
				uploadCallback(entity);
				continue;
			}
			//正式开始上传
			HttpURLConnection conn = null;
			InputStream	is = null;
			OutputStream os = null;
			
			try {
				HttpRequest httpRequest = entity.getHttpRequest();
				
				LogUtil.e("upload_url", httpRequest.getFullUrl());
				
				URL url = new URL(httpRequest.getRequestUrl());
				conn = (HttpURLConnection)url.openConnection();

				// Maps the request's method value to the verb string that HttpURLConnection
				// expects.
				String method = HttpRequest.HttpMethod.getMethod(httpRequest.getHttpMethod());
				conn.setRequestMethod(method);
				
				conn.setUseCaches(httpRequest.isUseCaches());
				conn.setRequestProperty("Connection", httpRequest.getConnection());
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
				

				conn.setConnectTimeout(httpRequest.getConnectTimeout());
				conn.setReadTimeout(httpRequest.getReadTimeout());
				// A positive range means a resumed upload, so the offset is announced as a header;
				// zero sends the whole file without the header.
				if (entity.getRange() > 0) {
					conn.setRequestProperty("RANGE", "bytes=" + entity.getRange());
				}
				
				conn.setInstanceFollowRedirects(httpRequest.isRedirect());
				// Only POST enables the output stream, so getOutputStream below relies on the
				// request using POST.
				conn.setDoOutput(httpRequest.getHttpMethod() == HttpRequest.HttpMethod.POST);
				conn.setDoInput(true);//如果要使用http返回的流，这条必须得设置为true
				
				//接下去就是上传文件了
				conn.connect();
				
				os = conn.getOutputStream();
				
				
				// The request writes its own leading content before the raw file bytes;
				// writeFinish adds the trailing part after them.
				httpRequest.write(os);
				
				is = new FileInputStream(entity.getFullPath());
				// Skips the bytes already sent in an earlier attempt so streaming resumes at the
				// stored offset.
				is.skip(entity.getRange());
				
				long fileLength = IOUtil.getFileLength(entity.getFullPath());
				// The count starts at the offset, so progress and the completeness check cover the
				// whole file, not just this session.
				long totalReadCount = entity.getRange();
				int readCount = 0;
				byte[] bytes = new byte[1024];
				float percent = 0;
				
				long prevTime = System.currentTimeMillis();
				while( !interrupt && !entity.isCancel()) {
					readCount = is.read(bytes);
					if (readCount == -1) {
						break;
					}
					totalReadCount += readCount;
					
					//上传
					os.write(bytes, 0, readCount);
					
					// Progress is the share of the full file sent so far, e.g. 2048 of 4096 bytes
					// gives 50; the loop also stops between 1024-byte chunks once canceled or
					// interrupted.
					percent = (totalReadCount * 1.0f / (fileLength * 1.0f)) * 100.0f;
					entity.setProgress((int)percent);
					
					long time = System.currentTimeMillis();
					// Callbacks fire at most about every two seconds during streaming, so
					// listeners are not flooded once per chunk.
					if (time - prevTime > 1000 * 2) {
						prevTime = time;
						uploadCallback(entity);
					}
					
				}
				httpRequest.writeFinish(os);

				
				is.close();
				os.flush();
				os.close();

				// Cancel or interrupt yields CANCEL; otherwise a byte total different from the
				// file length (for example the file changed during upload) yields FAIL.
				if (interrupt || entity.isCancel() ||  totalReadCount != fileLength) {
					//被中断或者没有全部上传完成
					if (!interrupt && !entity.isCancel()) {
						entity.setFileLoadStatus(FileEntity.FileStatus.FAIL);
					} else {
						entity.setFileLoadStatus(FileEntity.FileStatus.CANCEL);
					}
					remove(entity);
					uploadCallback(entity);
					
					continue;
				}

				//拿到返回结果
				if (200 == conn.getResponseCode()) {
					
				} else {
					
					//其他异常情况
					LogUtil.e("download_responseCode", "" + conn.getResponseCode());
					
					// 4xx and 5xx codes and -1 are turned into exceptions so they reach the shared
					// failure path after the catch.
					if (conn.getResponseCode() >= 400  && conn.getResponseCode() < 500) {
						throw new HttpClientException();
					} else 	if (conn.getResponseCode() >= 500 && conn.getResponseCode() < 600) {
						throw new HttpServerException();
					} else if (conn.getResponseCode() == -1) {
						//超时或其他异常
						throw new IOException();
					}
				}
				
				is = conn.getInputStream();
				String responseStr = IOUtil.getStringByInputStream(is, "utf-8");
				is.close();
				
				// The server reply is parsed by the entity's response object, and its success
				// flag, not the HTTP code, decides SUCCESS versus FAIL.
				entity.getHttpResponse().parseResult(responseStr);
								
				if (!entity.getHttpResponse().getBaseEntity().isSuccess()) {
					entity.setFileLoadStatus(FileEntity.FileStatus.FAIL);
				} else {
					entity.setFileLoadStatus(FileEntity.FileStatus.SUCCESS);
				}
				remove(entity);
				uploadCallback(entity);
				//上传结束
				continue;
				
			} catch (Exception e) {
				e.printStackTrace();
				
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			//出现异常，上传失败
			remove(entity);
			// Reached only when an exception skipped the continue statements, so every exception
			// becomes a FAIL status with callbacks.
			entity.setFileLoadStatus(FileEntity.FileStatus.FAIL);
			uploadCallback(entity);
		}
	}
	
	private void uploadCallback(FileEntity entity) {
		entity.notifyFileStatus();
	}
	
	private synchronized FileEntity offer(FileEntity entity) {
		return orderSet.offer(entity.getTag(), entity);
	}
	
	/**
	 * Blocks on this object's monitor while the set is empty; wait releases the lock so addEntity
	 * can enter and call notifyAll.
	 */
	private synchronized FileEntity get() {
		FileEntity entity = orderSet.get();
		if (entity == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return entity;
	}
	
	private synchronized void  remove(FileEntity entity) {
		orderSet.remove(entity);
	}
	
	private synchronized boolean isEmpty() {
		return (orderSet.size() <= 0); 
	}
	
	/**
	 * When offer returns an entity, its callbacks are copied onto the new one so earlier listeners
	 * keep getting updates; WAITING is reported only when offer returns null.
	 */
	public synchronized void addEntity(FileEntity entity) {
		FileEntity fileEntity = offer(entity);

		if (fileEntity != null) {
			for(int i=0; i<fileEntity.getFileCallbacks().size(); i++) {
				entity.addFileCallback(fileEntity.getFileCallbacks().get(i));
			}
		} else {
			entity.setFileLoadStatus(FileEntity.FileStatus.WAITING);
			uploadCallback(entity);
		}
		
		// Wakes the worker thread if it is blocked in get.
		if (!isEmpty()) {
			notifyAll();
		}
	}
	
	/**
	 * Only sets a flag on the entity stored under the same tag; the loop notices it at its next
	 * check and reports CANCEL.
	 */
	public synchronized void cancelEntity(FileEntity entity) {
		 FileEntity e = orderSet.get(entity.getTag());
		 e.setCancel(true);
	}
	
	/**
	 * Pending entities keyed by tag; read and written only inside synchronized methods.
	 */
	private OrderSet<String, FileEntity> orderSet = new OrderSet<String, FileEntity>();
}
