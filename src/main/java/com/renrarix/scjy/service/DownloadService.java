/*
 * Downloads a file from the URL in the start intent on a background thread, shows its progress in
 * an ongoing notification and broadcasts its state. onStartCommand starts a thread that runs
 * loadFile. loadFile streams the HTTP body to disk and posts progress, finish or error messages
 * through sendMsg to the handler. The handler updates the notification, keeping one per URL, and
 * when a download finishes it opens the file with the package installer. Each state is also
 * broadcast as a type code: 3 at start, 2 for progress, 0 for success and 1 for failure.
 */
package com.renrarix.scjy.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.io.FileUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("HandlerLeak")
public class DownloadService extends Service
{
	/**
	 * Fraction of the total length between progress messages; loadFile raises its threshold by
	 * this step, so roughly one message is posted per whole percent.
	 */
	private static final double PROGRESS_COUNT = 0.01;

	private NotificationManager notificationMrg;

	/**
	 * Notification last shown for each download URL, so later progress updates reuse and change
	 * the same object.
	 */
	private Map<String, Notification> notificationCache = new HashMap<String, Notification>();

	/**
	 * Incremented before each download and passed to it as the notification id, so the first
	 * download uses 1.
	 */
	int flag = 0;

	/**
	 * URL read from ShareManager on each start; a download with this URL gets the package file
	 * path, the app-name title and the success toast.
	 */
	private String apkurl;

	/**
	 * Last payload built by sendMsg; each message keeps its own reference, so overwriting this
	 * field does not change queued messages.
	 */
	private Holder holder;

	/**
	 * Payload posted from the download thread to the handler: count is the percentage, flag the
	 * notification id and Uri the saved file.
	 */
	public class Holder
	{
		String url;

		Notification notify;

		int flag;

		int count;

		Uri Uri;
	}

	/**
	 * Created with the service, so the download thread's notification, toast and activity work
	 * runs through this handler instead.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			Holder data = (Holder) msg.obj;

			if (!Thread.currentThread().isInterrupted())
			{
				switch (msg.what)
				{
					case -1:
					{
						String error = msg.getData().getString("error");
						Toast.makeText(getApplication(), error,
								Toast.LENGTH_LONG).show();
						broadcastDownloadAPPSuccess(1, data.count);
						break;
					}
					case 1:
					{
						// At 99 percent or more the progress notification is removed instead of
						// updated, and no progress broadcast is sent.
						if (data.count >= 99)
						{
							notificationMrg.cancel(data.flag);
							break;
						}
						// The first update for a URL uses the notification built in loadFile;
						// later updates use the cached instance.
						if (notificationCache.containsKey(data.url))
						{
							Notification notification = notificationCache
									.get(data.url);
							notification = displayNotificationMessage(
									notification, data.count, data.flag,
									data.url);
							notificationCache.put(data.url, notification);
						}
						else
						{
							Notification notification = data.notify;
							notification = displayNotificationMessage(
									notification, data.count, data.flag,
									data.url);
							notificationCache.put(data.url, notification);
						}
						broadcastDownloadAPPSuccess(2, data.count);
						break;
					}
					case 2:
					{
						// Only the app package download shows the success toast.
						if (data.url.equals(apkurl))
						{
							Toast.makeText(
									getApplication(),
									getString(R.string.download_success),
									Toast.LENGTH_LONG).show();
						}
						openfile(data.Uri);
						broadcastDownloadAPPSuccess(0, data.count);
						break;
					}
				}
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		notificationMrg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		apkurl = ShareManager.getDownloadAppUrl(this);
		System.out.println("Get intent:" + intent);
		final String url = intent.getStringExtra("url");
		System.out.println("Get url from intent:" + url);
		Runnable start = new Runnable()
		{
			@Override
			public void run()
			{
				// The increment runs on the new thread, giving each download its own notification
				// id.
				loadFile(url, ++flag);
			}
		};
		new Thread(start)
		{

		}.start();
		return 3;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private Notification displayNotificationMessage(Notification notification,
			int count, int flag, String url)
	{
		RemoteViews contentView = notification.contentView;
		if (url.equals(apkurl))
		{
			contentView
					.setTextViewText(R.id.n_title, getString(R.string.app_name));
		}
		contentView.setTextViewText(R.id.n_text, getString(R.string.download_schedule) + count
				+ getString(R.string.download_percentage));
		contentView.setProgressBar(R.id.n_progress, 100, count, false);
		notification.contentView = contentView;
		// Posting under the same id replaces the download's previous notification.
		notificationMrg.notify(flag, notification);
		return notification;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public void loadFile(String url, int flag)
	{
		Intent notificationIntent = new Intent(getApplicationContext(),
				getClass());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
		Notification notification = new Notification(
				R.drawable.ic_notification, getString(R.string.download_doing), (long) 100);
		// Type 3 announces the start of a download, with progress 0.
		broadcastDownloadAPPSuccess(3, 0);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.item_notification_version);
		contentView.setTextViewText(R.id.n_title, getString(R.string.download_ready));
		contentView.setTextViewText(R.id.n_text, getString(R.string.download_schedule) + 0
				+ getString(R.string.download_percentage));
		contentView.setProgressBar(R.id.n_progress, 100, 0, false);
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		double m = 0;
		HttpClient client = new DefaultHttpClient();
		final HttpGet get = new HttpGet(url);
		try
		{
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			// Stored as a double so that count / length below is a floating-point fraction.
			double length = (double) entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			File file = null;
			if (is != null)
			{
				if (url.equals(apkurl))
				{
					// 下载应用安装包
					String path = AppInfoUtil.getAppFilePath(this)
							+ "/renrarix/scjy/apk/download/renrarix.apk";
					FileUtil.deleteFile(path);
					file = FileUtil.createFile(path);
				}
				fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int ch;
				float count = 0;
				while ((ch = is.read(buf)) != -1)
				{
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					// Posts progress when the downloaded fraction reaches threshold m. For
					// example, with length 200000 and 1024-byte reads, the first read (0.00512 >=
					// 0) posts 0% and sets m to 0.01; the second (0.01024) posts 1% and sets m to
					// 0.02.
					if (count / length >= m)
					{
						m += PROGRESS_COUNT;
						int load = (int) (count * 100 / length);
						sendMsg(1, load, url, notification, flag, null);
					}
				}
			}
			Uri Url = Uri.fromFile(file);
			// The finish message carries the file URI and uses notification id 0.
			sendMsg(2, 0, url, notification, 0, Url);
			fileOutputStream.flush();
			if (fileOutputStream != null)
			{
				fileOutputStream.close();
			}
		}
		catch (Exception e)
		{
			// Any exception from the request or the file writes becomes message -1, which the
			// handler shows as a toast and broadcasts as type 1.
			sendMsg(-1, 0, url, notification, 0, null);
		}
	}

	private void sendMsg(int what, int c, String url, Notification notification,
			int flag, Uri uri)
	{
		// arg1 is always 0; all data travels in the Holder.
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = 0;
		holder = new Holder();
		holder.count = c;
		holder.url = url;
		holder.flag = flag;
		holder.notify = notification;
		holder.Uri = uri;
		msg.obj = holder;
		handler.sendMessage(msg);
	}

	// 打开文件
	public void openfile(Uri url)
	{
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The package-archive MIME type lets the system open the downloaded file with its
		// installer.
		intent.setDataAndType(url, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 发送软件下载状态广播事件
	 */
	private void broadcastDownloadAPPSuccess(int type, int progress)
	{
		// The action is built from code 12; extra_arg1 holds the state type and extra_arg2 the
		// percentage.
		Intent intent = new Intent(BroadcastManager.getFullAction(this, 12));
		intent.putExtra("extra_arg1", type);
		intent.putExtra("extra_arg2", progress);
		sendBroadcast(intent);
	}
}
