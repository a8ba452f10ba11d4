/*
 * A single background worker uploads queued express records. For each record, it compresses its
 * comma-separated photo paths and POSTs them one at a time, appends each returned attachment id to
 * the record's tags, and saves progress so a later attempt skips photos already sent. When every
 * photo is sent, a GET submits the record with the joined ids. Success or a nonzero server code
 * deletes the stored record, and success also broadcasts it. Records pass through a one-slot field
 * guarded by this object's monitor: setExpressEntity fills an empty slot and wakes the loop, and
 * the loop clears the slot in finally after each attempt.
 */
package com.renrarix.scjy.asynctask;

import android.content.Context;
import android.content.Intent;

import com.renrarix.scjy.data.database.acexpress.PublishExpressSet;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.android.SystemInfoUtil;
import com.renrarix.scjy.util.io.BitmapUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PublishExpressTask extends AsyncTask
{

	private Context mContext;
	private ExpressEntity mExpressEntity;

	public PublishExpressTask(Context context)
	{
		mContext = context;
	}

	@Override
	protected void taskExecute()
	{
		// getExpressEntity blocks while the slot is empty.
		while (!isInterrupted())
		{
			try
			{
				ExpressEntity expressEntity = getExpressEntity();
				// A null comes back when the wait ends with no record, for example on interrupt,
				// and continue re-checks the loop condition.
				if (expressEntity == null)
				{
					continue;
				}

				String[] strs = expressEntity.getPhotoPaths().split(",");

				for (int i = 0; i < strs.length; i++)
				{
					String path = strs[i];
					if (StringUtil.isEmpty(path))
					{
						continue;
					}
					// Without a network the record is abandoned for now but stays stored with its
					// remaining paths and tags.
					if (!SystemInfoUtil.isNetworkAvailable(mContext))
					{
						throw new Exception();
					}
					String compressFilePath = BitmapUtil.compressBitmap(mContext,path);
					String result = getHttpPostResponseString(compressFilePath,expressEntity.getBatchNumber());

					MessageResultEntity res = new MessageResultEntity();
					res.parseResult(result);

					// A nonzero upload code deletes the record outright, unlike a network failure,
					// which keeps it.
					if (res.getCode() != 0)
					{
						PublishExpressSet.deleteExpressNew(mContext,expressEntity);
						throw new Exception();
					}

					String tagID = res.getAttachId() + "";

					String paths = "";

					// Rebuilds the not-yet-uploaded paths, each followed by a comma. For example,
					// "a,b,c" after uploading "a" becomes "b,c,". Saving this after each photo
					// makes a retry resume at the next photo.
					for (int j = i + 1; j < strs.length; j++)
					{
						paths = paths + strs[j] + ",";
					}

					expressEntity.setPhotoPaths(paths);
					String tags = expressEntity.getPhotoTags();
					// Ids accumulate with a trailing comma, such as "12,34,".
					tags = tags + tagID + ",";
					expressEntity.setPhotoTags(tags);
					PublishExpressSet.updateExpressNew(mContext,expressEntity);
				}
				String tags = expressEntity.getPhotoTags();
				if (!StringUtil.isEmpty(tags))
				{
					// Drops the trailing comma, so "12,34," becomes "12,34".
					tags = tags.substring(0,tags.length() - 1);
				}
				String urlString = ShareManager.getHttpHostAddress(mContext,15) + "AddExpress?Token="
						+ GlobalManager.getToken(mContext) + "&teacherSN="
						+ URLEncoder.encode(expressEntity.getPersonSN(),"UTF-8") + "&imgURL=" + tags + "&BatchNumber="
						+ expressEntity.getBatchNumber() + "&RequestCount=" + expressEntity.getRequestCount();
				String pResult;
				try
				{
					pResult = getHttpGetResponseString(urlString);
				}
				catch (Exception e)
				{
					// A failed submit bumps RequestCount and saves the record, so it is kept and
					// the next attempt sends the higher count.
					expressEntity.setRequestCount(expressEntity.getRequestCount() + 1);
					PublishExpressSet.updateExpressNew(mContext,expressEntity);
					e.printStackTrace();
					throw new Exception();
				}

				BaseEntity baseEntity = new BaseEntity();
				baseEntity.parseResult(pResult);

				if (baseEntity.getCode() != 0)
				{
					PublishExpressSet.deleteExpressNew(mContext,expressEntity);
					throw new Exception();
				}

				PublishExpressSet.deleteExpressNew(mContext,expressEntity);

				// The broadcast goes out after deletion and carries the submitted record.
				Intent intent = new Intent(BroadcastManager.getFullAction(mContext,22));
				intent.putExtra("extra_object",expressEntity);
				mContext.sendBroadcast(intent);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Emptying the slot is what lets setExpressEntity accept the next record.
				setExpressEntityNull();
			}
		}
	}

	/**
	 * The body is the file's bytes copied in 1 KB chunks, while the file size and batch number
	 * travel in the URL path. The reply is read as text by read.
	 */
	private String getHttpPostResponseString(String fileName,long batchNumber) throws Exception
	{

		String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

		File file = new File(fileName);

		String url = ShareManager.getHttpHostAddress(mContext,3) + "UploadAttach/"
				+ GlobalManager.getToken(mContext) + "/" + file.length() + "/" + 0 + "/" + "png"
				+ "/" + "FK" + "/" + batchNumber;

		URL u = new URL(url);
		HttpURLConnection conn;

		conn = (HttpURLConnection)u.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + strBoundary);
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(false);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Connection","Keep-Alive");
		conn.connect();
		
		OutputStream os = new BufferedOutputStream(conn.getOutputStream());
		InputStream is = new FileInputStream(file);

		byte[] b = new byte[1024];
		int len = 0;

		while ((len=is.read(b)) != -1)
		{
			os.write(b,0,len);
		}

		os.flush();
		is.close();
		os.close();

		String result = read(conn.getInputStream());

		return result;
	}

	/**
	 * Lines are joined with no separator, and the stream is closed before returning.
	 */
	private static String read(InputStream in) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in),1000);
		for (String line = r.readLine(); line != null; line = r.readLine())
		{
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}

	private String getHttpGetResponseString(String urlString) throws Exception
	{
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			URL url = new URL(urlString);

			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(false);
			conn.setUseCaches(false);

			conn.connect();

			// A non-200 reply throws, which the caller handles like a network failure by counting
			// a retry.
			if (HttpURLConnection.HTTP_OK != conn.getResponseCode())
			{
				throw new IOException();
			}

			is = conn.getInputStream();

			BufferedReader in = new BufferedReader(new InputStreamReader(is,"utf-8"));
			String line;
			StringBuffer buffer = new StringBuffer();
			while ((line = in.readLine()) != null)
			{
				// Unlike read, each line keeps a trailing newline.
				buffer.append(line).append("\n");
			}

			return buffer.toString();
		}
		finally
		{
			// Runs on every path, including throws, so the stream and connection are released.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (conn != null)
			{
				conn.disconnect();

			}
		}
	}
	
	private synchronized void setExpressEntityNull()
	{
		mExpressEntity = null;
	}
	
	// 没有待发布的数据时等待，直到setExpressEntity唤醒
	private synchronized ExpressEntity getExpressEntity()
	{
		// There is a single wait with no loop, so a wakeup returns whatever the slot holds,
		// possibly null, and the caller retries.
		if (mExpressEntity == null)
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
		return mExpressEntity;
	}

	public synchronized void setExpressEntity(ExpressEntity expressEntity)
	{
		// A record offered while another is in progress is ignored rather than queued.
		if (mExpressEntity == null)
		{
			mExpressEntity = expressEntity;
			notifyAll();
		}
	}

}
