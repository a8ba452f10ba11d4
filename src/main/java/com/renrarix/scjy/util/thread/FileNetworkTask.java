/*
 * Downloads queued file tasks one after another on a background loop and saves each reply body to
 * the task's full path. addTask puts a FileTask into an OrderSet keyed by its tag and wakes the
 * loop. taskExecute takes tasks off in turn, fetches the tag URL over HTTP and reports status
 * through a broadcast that carries the task. The queue is guarded by this object's monitor, while
 * mDoingTask is written only by the loop.
 */
package com.renrarix.scjy.util.thread;

import android.content.Context;
import android.content.Intent;

import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.android.SystemInfoUtil;
import com.renrarix.scjy.util.collection.OrderSet;
import com.renrarix.scjy.util.io.FileUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.downloads.FileTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileNetworkTask extends AsyncTask
{
	private Context mContext;
	/**
	 * Task being downloaded; set just before connecting and cleared in finally, so it is null
	 * between tasks and while the loop waits.
	 */
	private FileTask mDoingTask;
	private OrderSet<String, FileTask> mOrderSet;

	public FileNetworkTask(Context context)
	{
		mOrderSet = new OrderSet<String, FileTask>();

		mContext = context;
	}

	public FileTask getDoingTask()
	{
		return mDoingTask;
	}

	@Override
	protected void taskExecute()
	{
		while (!isInterrupted())
		{
			FileTask fileTask = poll();

			if (fileTask != null)
			{
				// With no network the task is failed at once, and the loop moves on without
				// opening a connection.
				if (!SystemInfoUtil.isNetworkAvailable(mContext))
				{
					fileTask.setFileTaskStatus(FileTask.FileTaskStatus.FAIL);
					sendBroadcast(fileTask);

					continue;
				}

				int fileSize = 0;
				int totalSize = 0;
				byte[] buf = new byte[1024];
				boolean isFailed = false;

				HttpURLConnection urlConnection = null;
				InputStream inStream = null;
				OutputStream outStream = null;

				try
				{
					String url = fileTask.getTag();
					mDoingTask = fileTask;

					// The token is joined with "&", so a tag that needs it must already carry a
					// query string.
					if (fileTask.isNeedToken()) url += "&Token=" + GlobalManager.getToken(mContext);

					URL httpUrl = new URL(url);
					urlConnection = (HttpURLConnection) httpUrl.openConnection();
					urlConnection.setConnectTimeout(30000);
					urlConnection.setReadTimeout(30000);
					// Redirects are not followed, so any 3xx reply fails the HTTP_OK check below
					// and the task ends as failed.
					urlConnection.setInstanceFollowRedirects(false);
					urlConnection.connect();

					if (HttpURLConnection.HTTP_OK != urlConnection.getResponseCode()) throw new IOException();

					fileSize = urlConnection.getContentLength();

					// getContentLength gives -1 when the length is unknown, so such replies fail
					// here; the continue still passes through finally, so streams and connection
					// are released.
					if (fileSize <= 0)
					{
						fileTask.setFileTaskStatus(FileTask.FileTaskStatus.FAIL);
						sendBroadcast(fileTask);
						continue;
					}

					inStream = urlConnection.getInputStream();
					outStream = new FileOutputStream(fileTask.getFullPath(mContext));

					while (!isInterrupted())
					{
						int size = inStream.read(buf);

						if (size == -1)
						{
							break;
						}

						totalSize += size;
						outStream.write(buf, 0, size);

						// The 100L makes the product a long, so totalSize * 100 cannot overflow
						// int on large files; for example, 512 of 2048 bytes gives 25.
						fileTask.setProgress((int) (totalSize * 100L / fileSize));
					}

					// Reached at end of stream or when interrupted; the task is broadcast with
					// whatever status it already has.
					sendBroadcast(fileTask);
				}
				catch (Exception e)
				{
					// Any exception, including a non-200 reply, removes the partial file; the FAIL
					// status is set and broadcast only after cleanup.
					FileUtil.deleteFile(fileTask.getFullPath(mContext));
					e.printStackTrace();

					isFailed = true;
				}
				finally
				{
					mDoingTask = null;
					
					if (inStream != null)
					{
						try
						{
							inStream.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}

					if (outStream != null)
					{
						try
						{
							outStream.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}

					if (urlConnection != null)
					{
						urlConnection.disconnect();
					}
				}

				// reported only after the connection and streams are released
				if (isFailed)
				{
					fileTask.setFileTaskStatus(FileTask.FileTaskStatus.FAIL);
					sendBroadcast(fileTask);
				}
			}
		}
	}

	private void sendBroadcast(FileTask fileTask)
	{
		// Tasks with ShowType NONE are broadcast only once they reach SUCCESS or FAIL, while all
		// others are broadcast on every call.
		if (fileTask.getShowType() != FileTask.ShowType.NONE || fileTask.getFileTaskStatus() == FileTask.FileTaskStatus.SUCCESS || fileTask.getFileTaskStatus() == FileTask.FileTaskStatus.FAIL)
		{
			// 2: file task finished
			Intent intent = new Intent(BroadcastManager.getFullAction(mContext, 2));
			intent.putExtra("extra_object", fileTask);
			mContext.sendBroadcast(intent);
		}
	}

	private synchronized boolean offer(FileTask fileTask)
	{
		return mOrderSet.offer(fileTask.getTag(), fileTask);
	}

	private synchronized FileTask poll()
	{
		// On an empty queue this waits for addTask's notifyAll and returns null, so the caller
		// loops and polls again; the interrupt flag is set again so it is not lost.
		FileTask fileTask = mOrderSet.poll();

		if (fileTask == null)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}

		return fileTask;
	}

	private synchronized boolean isEmpty()
	{
		return mOrderSet.size() <= 0;
	}

	public synchronized void addTask(FileTask fileTask)
	{
		// When offer reports false, the task is marked WAITING and announced rather than queued
		// again.
		if (!offer(fileTask))
		{
			fileTask.setFileTaskStatus(FileTask.FileTaskStatus.WAITING);
			sendBroadcast(fileTask);
		}

		if (!isEmpty())
		{
			notifyAll();
		}
	}
}
