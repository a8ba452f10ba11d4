/*
 * Serves bitmaps for image tasks from a shared in-memory cache, otherwise loading the image file
 * on a background worker or requesting a download. requestImage returns a cached bitmap at once,
 * or queues the task and returns null; the result arrives later through mBitmapCallback, which
 * caches the bitmap and broadcasts the task. Finished downloads come back through notifyBroadcast,
 * which hands successes to the second worker and broadcasts failures without caching anything. One
 * lazily created instance owns the cache, the broadcast listener and both worker threads until
 * destory discards them.
 */
package com.renrarix.scjy.util.network.downloads.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;

import com.renrarix.scjy.util.io.FileUtil;
import com.renrarix.scjy.util.manager.BroadcastListener;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.downloads.FileDownloadManager;
import com.renrarix.scjy.util.network.downloads.FileTask;
import com.renrarix.scjy.util.thread.ImageFileTask;

/**
 * 使用一个内存缓冲区和两个图片处理线程
 * 
 */
public class ImageManager implements BroadcastListener {
	private static ImageManager mImageManager;

	private BitmapCache<String> mBitmapCaches;

	private Context mContext;
	private BroadcastManager mBroadcastManager;

	private ImageFileTask mLocalFileTask;
	private ImageFileTask mDownloadedFileTask;

	/**
	 * Shared by both workers; a download is requested only when no bitmap was produced, reLoad is
	 * set and the task allows internet fetching, otherwise the task is broadcast even when bm is
	 * null, in which case nothing is cached.
	 */
	private ImageFileTask.BitmapCallback mBitmapCallback = new ImageFileTask.BitmapCallback() {

		@Override
		public void onBitmapComplete(boolean reLoad, ImageTask imageTask, Bitmap bm) {
			if (bm == null && reLoad && imageTask.getGetType() == ImageTask.GetType.INTERNET) { // 如果不存在本地缓存并且没有缓存到ram中，那么需要从internet中下载
				FileDownloadManager.requestDownloadFile(mContext, imageTask);
			} else {
				saveBitmapToCache(imageTask, bm);
				sendBroadcast(imageTask);
			}
		}
	};

	private ImageManager(Context context) {
		// The application context is kept so the singleton does not hold on to a shorter-lived
		// context passed by a caller.
		mContext = context.getApplicationContext();
		mBitmapCaches = new BitmapCache<String>(mContext);

		initBroadcast();

		mLocalFileTask = new ImageFileTask(mContext);
		mLocalFileTask.setBitmapCallback(mBitmapCallback);
		mLocalFileTask.start();

		mDownloadedFileTask = new ImageFileTask(mContext);
		// Same callback as the local worker, but configured with setDownload(false).
		mDownloadedFileTask.setDownload(false);
		mDownloadedFileTask.setBitmapCallback(mBitmapCallback);
		mDownloadedFileTask.start();
	}

	private void initBroadcast() {
		if (mBroadcastManager == null) {
			// 监听下载结束的广播
			mBroadcastManager = new BroadcastManager(mContext, new int[] { 2 });
			mBroadcastManager.setBroadcastListener(this);
		}
	}

	/**
	 * Unregisters the listener, interrupts both workers and clears the instance, so the next
	 * requestImage builds a fresh manager with an empty cache.
	 */
	public static synchronized void destory() {
		if (mImageManager != null) {
			if (mImageManager.mBroadcastManager != null) {
				mImageManager.mBroadcastManager.onDestory();
				mImageManager.mBroadcastManager = null;
			}
			if (mImageManager.mLocalFileTask != null) {
				mImageManager.mLocalFileTask.interrupt();
				mImageManager.mLocalFileTask = null;
			}
			if (mImageManager.mDownloadedFileTask != null) {
				mImageManager.mDownloadedFileTask.interrupt();
				mImageManager.mDownloadedFileTask = null;
			}
			mImageManager = null;
		}
	}

	private static synchronized ImageManager getInstance(Context context) {
		if (mImageManager == null) {
			mImageManager = new ImageManager(context);
		}
		return mImageManager;
	}

	public static Bitmap requestImage(Context context, ImageTask imageTask) {
		Bitmap bm = null;
		if (context != null && imageTask != null) {
			ImageManager imageManager = ImageManager.getInstance(context);
			// A reload still goes on to check RAM, so an old cached bitmap can be returned while
			// the fresh download runs.
			if (imageTask.isReload()) {
				FileDownloadManager.requestDownloadFile(context, imageTask);
			}
			bm = imageManager.getRamExsitBitmap(imageTask);
			if (bm == null) { // 先查找ram中存不存在
				if (imageTask.getGetType() == ImageTask.GetType.RAM) { // 只从ram中查找
					bm = null;
				} else {
					// An empty file is downloaded only for internet tasks; any other case,
					// including an empty file of another type, goes to the local worker.
					if (FileUtil.isEmptyFile(imageTask.getFullPath(context)) && imageTask.getGetType() == ImageTask.GetType.INTERNET) { // 判断文件是否存在
						FileDownloadManager.requestDownloadFile(context, imageTask);
					} else {
						imageManager.mLocalFileTask.addTask(imageTask);
					}
					// The caller gets null here and must wait for the broadcast to receive the
					// bitmap.
					bm = null;
				}
			}
		}
		return bm;
	}

	/**
	 * The cache key is the tag concatenated with the image type; an entry holding null is removed
	 * and reported as a miss.
	 */
	public synchronized Bitmap getRamExsitBitmap(ImageTask imageTask) {
		Bitmap bm = null;
		if (imageTask == null) {
			bm = null;
		} else {
			if (mImageManager.mBitmapCaches.containKey(imageTask.getTag() + imageTask.getImageType())) {
				bm = mImageManager.mBitmapCaches.getValue(imageTask.getTag() + imageTask.getImageType());
				if (bm != null) {
					return bm;
				}
				mImageManager.mBitmapCaches.remove(imageTask.getTag() + imageTask.getImageType());
			}
			bm = null;
		}
		return bm;
	}

	public static synchronized Bitmap clearBitmap(ImageTask imageTask) {
		if (imageTask != null) {
			if (mImageManager.mBitmapCaches.containKey(imageTask.getTag() + imageTask.getImageType())) {
				mImageManager.mBitmapCaches.remove(imageTask.getTag() + imageTask.getImageType());
			}
		}
		return null;
	}

	public synchronized void saveBitmapToCache(ImageTask imageTask, Bitmap bm) {
		if (imageTask != null && bm != null) {
			// Removing before putting drops the reference to the old bitmap.
			if (mBitmapCaches.containKey(imageTask.getTag() + imageTask.getImageType())) {
				// 旧图片可能仍在显示，交给GC回收
				mBitmapCaches.remove(imageTask.getTag() + imageTask.getImageType());
			}
			mBitmapCaches.put(imageTask.getTag() + imageTask.getImageType(), bm);
		}
	}

	private void sendBroadcast(ImageTask imageTask) {
		// The task travels in the "extra_object" extra, so receivers read the task, not the
		// bitmap, and look the bitmap up in the cache.
		Intent intent = new Intent(BroadcastManager.getFullAction(mImageManager.mContext, 1));
		intent.putExtra("extra_object", imageTask);
		mImageManager.mContext.sendBroadcast(intent);
	}

	@Override
	public void notifyBroadcast(Message msg) {
		switch (msg.what) {
		case 2:
			if (msg.obj instanceof ImageTask) {
				ImageTask imageTask = (ImageTask) msg.obj;
				// Statuses other than SUCCESS and FAIL are ignored.
				if (imageTask.getFileTaskStatus() == FileTask.FileTaskStatus.SUCCESS) {
					mImageManager.mDownloadedFileTask.addTask(imageTask);
				} else if (imageTask.getFileTaskStatus() == FileTask.FileTaskStatus.FAIL) {
					sendBroadcast(imageTask);
				}
			}
			break;

		default:
			break;
		}
	}
}
