/*
 * Keeps one lazily created manager whose download worker thread is started when the manager is
 * built. The static synchronized methods build the manager if needed and then pass entities to
 * that worker's queue. destory interrupts the worker and clears the instance, so the next request
 * builds a new manager and a new thread.
 */
package util.ud;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDownloadManager {

	private static FileDownloadManager fileDownloadManager;

	/** 任务 */
	private FileDownloadTask fileDownloadTask;
	/** 请求Map */
	private Map<String, List<FileEntity>> filesMap = new HashMap<String, List<FileEntity>>();

	private FileDownloadManager(Context context) {

		fileDownloadTask = new FileDownloadTask(context);
		fileDownloadTask.start();
	}

	private synchronized static FileDownloadManager getInstance(Context context) {

		if (fileDownloadManager == null) {
			fileDownloadManager = new FileDownloadManager(context);
		}

		return fileDownloadManager;
	}

	public synchronized static void destory() {

		if (fileDownloadManager != null) {
			if (fileDownloadManager.fileDownloadTask != null) {
				fileDownloadManager.fileDownloadTask.interrupt();
			}
			fileDownloadManager = null;
		}
	}

	/**
	 * 加入或修改任务队列
	 * 
	 * @param fileRequest
	 */
	public synchronized static void requestDownloadFile(Context context, FileEntity fileRequest) {

		if (context == null || fileRequest == null) {
			return;
		}

		// Must run before the next line, which reads the static field directly and would throw on
		// null if no instance had been built yet.
		getInstance(context);

		fileDownloadManager.fileDownloadTask.addEntity(fileRequest);
	}

	/**
	 * 取消一个下载任务
	 * 
	 * @param fileRequest
	 */
	public synchronized static void cancelDownloadFile(Context context, FileEntity fileRequest) {

		if (context == null || fileRequest == null) {
			return;
		}

		getInstance(context);

		// Cancelling also builds the manager if none exists, so a cancel issued after destory
		// starts a fresh, empty worker.
		fileDownloadManager.fileDownloadTask.cancelEntity(fileRequest);
	}
}
