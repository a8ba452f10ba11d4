/*
 * Keeps one lazily created manager that owns an upload worker thread, started when the manager is
 * built. requestUploadFile builds the manager if needed and passes the entity to that worker's
 * queue. destory interrupts the worker and clears the instance. Unlike the download manager, it
 * offers no cancel method.
 */
package util.ud;

import android.content.Context;

public class FileUploadManager {

	private static FileUploadManager fileUploadManager;

	private FileUploadTask fileUploadTask;

	private FileUploadManager(Context context) {

		fileUploadTask = new FileUploadTask(context);
		fileUploadTask.start();
	}

	private synchronized static FileUploadManager getInstance(Context context) {

		if (fileUploadManager == null) {
			fileUploadManager = new FileUploadManager(context);
		}

		return fileUploadManager;
	}

	public synchronized static void destory() {

		if (fileUploadManager != null) {
			if (fileUploadManager.fileUploadTask != null) {
				fileUploadManager.fileUploadTask.interrupt();
			}
			fileUploadManager = null;
		}
	}

	/**
	 * 加入或修改任务队列
	 * 
	 * @param fileRequest
	 */
	public synchronized static void requestUploadFile(Context context, FileEntity fileRequest) {

		if (context == null || fileRequest == null) {
			return;
		}

		// Ensures the static field is set before it is dereferenced on the next line.
		getInstance(context);

		fileUploadManager.fileUploadTask.addEntity(fileRequest);
	}
}
