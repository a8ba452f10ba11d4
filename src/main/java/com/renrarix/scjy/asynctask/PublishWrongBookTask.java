/*
 * Runs a background loop that publishes one wrong-book entry at a time: it uploads each photo with
 * a POST, then calls AddWrongBook with a GET carrying the content, the joined photo ids, the
 * course id, the batch number and the request count. The entry is passed in through
 * mWrongBookEntity under this object's monitor: getWrongBookEntity waits until setWrongBookEntity
 * fills the slot, and the finally block empties it. Progress is saved to PublishNewWrongSet after
 * each photo. Only success broadcasts action 16, with the entry attached.
 */
package com.renrarix.scjy.asynctask;

import android.content.Context;
import android.content.Intent;

import com.renrarix.scjy.data.database.wrongbook.PublishNewWrongSet;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.data.entity.wrongbook.WrongBookEntity;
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

public class PublishWrongBookTask extends AsyncTask
{
	private Context				mContext;
	/**
	 * The one entry being published; while it is non-null, setWrongBookEntity ignores new entries.
	 */
	private WrongBookEntity	mWrongBookEntity;

	public PublishWrongBookTask(Context context)
	{
		mContext = context;
	}

	@Override
	protected void taskExecute()
	{
		while (!isInterrupted())
		{

			try
			{
				WrongBookEntity wrongBookEntity = getWrongBookEntity();
				// Null when the wait returned with no entry, for example after an interrupt;
				// continue goes back to the loop test.
				if (wrongBookEntity == null)
				{
					continue;
				}
				String photoPaths = wrongBookEntity.getPhotoPaths();
				// Empty pieces, such as the one between ",," in "a,,b", are skipped below.
				String[] photoPathArray = photoPaths.split(",");

				for (int i = 0; i < photoPathArray.length; i++)
				{
					String photoPath = photoPathArray[i];

					if (StringUtil.isEmpty(photoPath))
					{
						continue;
					}
					// Without a network the pass ends before any upload and the stored entry is
					// left as it was.
					if (!SystemInfoUtil.isNetworkAvailable(mContext))
					{
						throw new Exception();
					}

					// Unlike a skipped empty path, a compression failure here throws and ends the
					// whole pass, and the photos after it are not sent.
					String bigPhotoPath = BitmapUtil.compressBitmap(mContext, photoPath);
					String result = getHttpPostResponseString(bigPhotoPath);
					MessageResultEntity messageResultEntity = new MessageResultEntity();
					messageResultEntity.parseResult(result);

					// A rejected upload deletes the entry from PublishNewWrongSet, so it is not
					// retried and no broadcast is sent.
					if (messageResultEntity.getCode() != 0)
					{
						PublishNewWrongSet.deleteWrongNew(mContext, wrongBookEntity);
						throw new Exception();
					}

					String tagID = messageResultEntity.getTagID() + "";
					String lastPhotoPath = "";
					// Keeps only the paths after index i; for ["a","b","c"] at i = 1 this gives
					// "c,".
					for (int j = i + 1; j < photoPathArray.length; j++)
					{
						lastPhotoPath += photoPathArray[j] + ",";
					}

					wrongBookEntity.setPhotoPaths(lastPhotoPath);
					
					String photoTagIDs = wrongBookEntity.getPhotoTags();
					// The tag id is appended with a trailing comma, for example "7," and then
					// "7,9,".
					photoTagIDs += tagID + ",";

					wrongBookEntity.setPhotoTags(photoTagIDs);
					
					PublishNewWrongSet.updateWrongNew(mContext, wrongBookEntity);
				}
				
				// Trims the trailing comma, so "7,9," becomes "7,9"; if there are no ids, the
				// string is sent unchanged.
				String attachIDs = wrongBookEntity.getPhotoTags();
				if(!StringUtil.isEmpty(attachIDs))
				{
					attachIDs = attachIDs.substring(0, attachIDs.length() -1);
				}
				
				// Only Content is URL-encoded; the ids, course id, batch number and request count
				// go into the query as they are.
				String content = ShareManager.getHttpHostAddress(mContext, 11)
						+ "AddWrongBook"
						+ "?Token="
						+ GlobalManager.getToken(mContext)
						+ "&Content="
						+ URLEncoder.encode(wrongBookEntity.getContent(), "UTF-8")
						+ "&Picids="
						+ attachIDs
						+ "&Categoryid="
						+ wrongBookEntity.getCourseId()
						+ "&BatchNumber="
						+ wrongBookEntity.getBatchNumber()
						+ "&RequestCount="
						+ wrongBookEntity.getRequestCount();

				String pResult = "";

				try
				{
					pResult = getHttpGetResponseString(content);
				}
				catch (Exception e)
				{
					// Each failed GET adds one to the stored request count and keeps the entry
					// pending, with no upper limit, and the next attempt sends the new count.
					wrongBookEntity.setRequestCount(wrongBookEntity.getRequestCount() + 1);
					PublishNewWrongSet.updateWrongNew(mContext, wrongBookEntity);

					e.printStackTrace();
					throw new Exception();
				}
				
				BaseEntity baseEntity = new BaseEntity();
				baseEntity.parseResult(pResult);
				
				if (baseEntity.getCode() != 0)
				{
					// The server answered but refused, so the entry is dropped without a
					// broadcast.
					PublishNewWrongSet.deleteWrongNew(mContext, wrongBookEntity);
					throw new Exception();
				}

				// Success removes the entry and broadcasts action 16 with the entry under
				// "extra_object".
				PublishNewWrongSet.deleteWrongNew(mContext, wrongBookEntity);
				Intent iIntent = new Intent(BroadcastManager.getFullAction(mContext, 16));
				iIntent.putExtra("extra_object", wrongBookEntity);
				mContext.sendBroadcast(iIntent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Always empties the slot so that the next entry can be accepted.
				setWrongBookEntityNull();
			}
		}
	}

	/**
	 * Posts the compressed image to UpdateClassSpacePhoto; the URL holds the token and the file's
	 * byte length, and the body is the file's bytes copied in 1024-byte chunks.
	 */
	private String getHttpPostResponseString(String bigPhotoPath) throws Exception
	{
		OutputStream os = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

		File file = new File(bigPhotoPath);
		String urlString = ShareManager.getHttpHostAddress(mContext, 3)
				+ "UpdateClassSpacePhoto/"
				+ GlobalManager.getToken(mContext)
				+ "/"
				+ file.length()
				+ "/0/png/HWWrongBook";

		URL url = new URL(urlString);
		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + strBoundary);
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setInstanceFollowRedirects(false);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.connect();

		os = new BufferedOutputStream(conn.getOutputStream());
		is = new FileInputStream(file);
		byte[] buff = new byte[1024];
		int len = -1;
		while ((len = is.read(buff)) != -1)
		{
			os.write(buff, 0, len);
		}
		os.flush();
		is.close();
		os.close();

		// The reply is read only after the output stream is closed; an error status raises an
		// IOException here.
		return read(conn.getInputStream());
	}

	/**
	 * Joins the lines with no separators, using the platform default charset, and closes the
	 * stream.
	 */
	private static String read(InputStream is) throws Exception
	{
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1000);
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			builder.append(line);
		}
		is.close();

		return builder.toString();
	}

	/**
	 * Any status other than 200 becomes an IOException; each line of the body ends with "\n", and
	 * the stream and connection are released in finally on every path.
	 */
	private String getHttpGetResponseString(String urlString) throws Exception
	{
		InputStream is = null;
		URL url = null;
		HttpURLConnection conn = null;
		try
		{
			url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setInstanceFollowRedirects(false);
			conn.setUseCaches(false);

			conn.connect();

			if (HttpURLConnection.HTTP_OK != conn.getResponseCode())
			{
				throw new IOException();
			}

			is = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = in.readLine()) != null)
			{
				buffer.append(line);
				buffer.append("\n");
			}

			return buffer.toString();
		}
		finally
		{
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

	private synchronized void setWrongBookEntityNull()
	{
		mWrongBookEntity = null;
	}

	/**
	 * Waits for an entry, or returns null after an interrupt and sets the interrupt flag again.
	 */
	private synchronized WrongBookEntity getWrongBookEntity()
	{
		if (mWrongBookEntity == null)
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

		return mWrongBookEntity;
	}

	/**
	 * Takes the entry only when the slot is empty; otherwise the call does nothing.
	 */
	public synchronized void setWrongBookEntity(WrongBookEntity wrongBookEntity)
	{
		if (mWrongBookEntity == null)
		{
			mWrongBookEntity = wrongBookEntity;
			notifyAll();
		}
	}
}
