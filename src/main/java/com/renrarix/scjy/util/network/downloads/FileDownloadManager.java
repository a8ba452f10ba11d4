/*
 * Queues file downloads on one background FileNetworkTask owned by a lazily created singleton.
 * Each requestDownloadFile call either wraps a URL in a FileTask or takes a ready task, then hands
 * it to that worker's addTask. getDoingTask reads the worker's current task. destory interrupts
 * the worker and drops the singleton, so the next request builds a fresh manager and starts a new
 * worker.
 */
package com.renrarix.scjy.util.network.downloads;

import android.content.Context;

import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.FileNetworkTask;

public class FileDownloadManager {
	private static FileDownloadManager mFileDownloadManager;

	private FileNetworkTask mFileNetworkTask;

	/**
	 * The worker starts here, once per manager instance.
	 */
	private FileDownloadManager(Context context) {
		mFileNetworkTask = new FileNetworkTask(context);
		mFileNetworkTask.start();
	}

	/**
	 * The context only matters on the first call; later calls reuse the existing instance whatever
	 * context they pass.
	 */
	private static synchronized FileDownloadManager getInstance(Context context) {
		if (mFileDownloadManager == null) {
			mFileDownloadManager = new FileDownloadManager(context);
		}
		return mFileDownloadManager;
	}

	public static synchronized void requestDownloadFile(Context context, String url, FileTask.FileType fileType) {
		// A null context or an empty URL is dropped without creating a task.
		if (context != null && !StringUtil.isEmpty(url)) {
			FileTask task = new FileTask(url);
			task.setFileType(fileType);
			FileDownloadManager fileDownloadManager = FileDownloadManager.getInstance(context);
			fileDownloadManager.mFileNetworkTask.addTask(task);
		}
	}
	
	public static FileTask getDoingTask(){
		return mFileDownloadManager.mFileNetworkTask.getDoingTask();
	}

	public static synchronized void requestDownloadFile(Context context, FileTask task) {
		if (context != null && task != null) {
			FileDownloadManager fileDownloadManager = FileDownloadManager.getInstance(context);
			fileDownloadManager.mFileNetworkTask.addTask(task);
		}
	}

	public static synchronized void destory() {
		if (mFileDownloadManager != null) {
			if (mFileDownloadManager.mFileNetworkTask != null) {
				mFileDownloadManager.mFileNetworkTask.interrupt();
			}
			mFileDownloadManager = null;
		}
	}
}
