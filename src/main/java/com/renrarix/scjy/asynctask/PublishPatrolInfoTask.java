/*
 * Runs a background loop that takes one patrol record at a time, uploads each of its photos with a
 * POST, then confirms the record with a GET that carries the collected attachment ids. The record
 * is handed over through mPatrolInfoEntity under this object's monitor: getPatrolInfoEntity waits
 * until setPatrolInfoEntity fills the slot and notifies, and the finally block empties it again.
 * After each photo the record is saved back to PatrolInfoSet, so the remaining paths and the ids
 * gathered so far are stored. On success the record is deleted from PatrolInfoSet; on a final
 * failure it is moved to PatrolInfoResultSet with patrol state 1, 2 or 3.
 */
package com.renrarix.scjy.asynctask;

import android.content.Context;
import android.content.Intent;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.patrol.PatrolInfoResultSet;
import com.renrarix.scjy.data.database.patrol.PatrolInfoSet;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.android.SystemInfoUtil;
import com.renrarix.scjy.util.io.BitmapUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.normal.TimeUtil;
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

public class PublishPatrolInfoTask extends AsyncTask
{
	private Context				mContext;
	/**
	 * The one record being worked on; while it is non-null, setPatrolInfoEntity ignores new
	 * records.
	 */
	private PatrolInfoEntity	mPatrolInfoEntity;

	public PublishPatrolInfoTask(Context context)
	{
		mContext = context;
	}

	@Override
	protected void taskExecute()
	{
		// Each pass handles at most one record, and a failed pass still reaches the finally block,
		// so the loop keeps serving later records.
		while (!isInterrupted())
		{

			try
			{
				PatrolInfoEntity patrolInfoEntity = getPatrolInfoEntity();
				// Null when the wait returned with no record, for example after an interrupt;
				// continue goes back to the loop test.
				if (patrolInfoEntity == null)
				{
					continue;
				}
				String photoPaths = patrolInfoEntity.getPhotoPaths();
				// For example "a.jpg,,b.jpg" gives ["a.jpg", "", "b.jpg"], and the empty entry is
				// skipped below.
				String[] photoPathArray = photoPaths.split(",");

				for (int i = 0; i < photoPathArray.length; i++)
				{
					String photoPath = photoPathArray[i];

					if (StringUtil.isEmpty(photoPath))
					{
						continue;
					}
					// Without a network the pass is dropped before any upload, and the stored
					// record stays as it was so it can be handed in again.
					if (!SystemInfoUtil.isNetworkAvailable(mContext))
					{
						throw new Exception();
					}

					String bigPhotoPath = "";
					try
					{
						// A photo that fails to compress is skipped, and the other photos still
						// upload.
						bigPhotoPath = BitmapUtil.compressBitmap(mContext, photoPath);
					}
					catch (Exception e)
					{
						continue;
					}

					String result = getHttpPostResponseString(bigPhotoPath,
							patrolInfoEntity.getBatchNumber());
					MessageResultEntity messageResultEntity = new MessageResultEntity();
					messageResultEntity.parseResult(result);

					// A rejected upload ends the record with state 3, moves it from the pending
					// table to the result table, and broadcasts action 27.
					if (messageResultEntity.getCode() != 0)
					{
						Intent rIntent = new Intent(BroadcastManager.getFullAction(mContext, 27));
						mContext.sendBroadcast(rIntent);

						patrolInfoEntity.setPatrolState(3);
						PatrolInfoSet.deletePatrolInfo(mContext, patrolInfoEntity);
						PatrolInfoResultSet.insertPublishNew(mContext, patrolInfoEntity);

						throw new Exception();
					}

					String tagID = messageResultEntity.getAttachId() + "";
					String lastPhotoPath = "";
					// Keeps only the paths after this one; for ["a","b","c"] at i = 0 this gives
					// "b,c,", so a stored record lists only the photos not yet sent.
					for (int j = i + 1; j < photoPathArray.length; j++)
					{
						lastPhotoPath += photoPathArray[j] + ",";
					}

					patrolInfoEntity.setPhotoPaths(lastPhotoPath);

					String photoTagIDs = patrolInfoEntity.getPhotoTags();
					// Ids build up with a trailing comma, for example "12," and then "12,15,".
					photoTagIDs += tagID + ",";

					patrolInfoEntity.setPhotoTags(photoTagIDs);

					// Saved after every photo so each upload's progress is kept in PatrolInfoSet.
					PatrolInfoSet.updatePatrolInfo(mContext, patrolInfoEntity);
				}

				String attachIDs = patrolInfoEntity.getPhotoTags();
				if (!StringUtil.isEmpty(attachIDs))
				{
					// Drops the trailing comma: "12,15," becomes "12,15"; when there are no ids,
					// "0" is sent instead.
					attachIDs = attachIDs.substring(0, attachIDs.length() - 1);
				}
				else
				{
					attachIDs = "0";
				}

				// The batch number is sent as Tickstime and also formatted as a millisecond time
				// for recordTime; only recordTime and memo are URL-encoded.
				String content = ShareManager
						.getHttpHostAddress(mContext, 15)
						+ "ConfirmPatrolRecordNew"
						+ "?Token="
						+ GlobalManager.getToken(mContext)
						+ "&ID="
						+ patrolInfoEntity.getPatrolPointID()
						+ "&attachids="
						+ attachIDs
						+ "&Tickstime="
						+ patrolInfoEntity.getBatchNumber()
						+ "&recordTime="
						+ URLEncoder.encode(TimeUtil.getFormatTimeByTimeMillis(
								patrolInfoEntity.getBatchNumber(), "yyyy-MM-dd HH:mm:ss"),
								"UTF-8")
						+ "&memo="
						+ URLEncoder.encode(patrolInfoEntity.getNote(), "UTF-8");

				String pResult = "";

				try
				{
					pResult = getHttpGetResponseString(content);
				}
				catch (Exception e)
				{
					// A failed confirm only counts up until the stored count is above 3. With a
					// count of 3 it still rises to 4; the next failure sets state 1 with the
					// timeout reason, resets the count, and moves the record.
					if (patrolInfoEntity.getRequestCount() > 3)
					{
						Intent rIntent = new Intent(BroadcastManager.getFullAction(mContext, 27));
						mContext.sendBroadcast(rIntent);

						patrolInfoEntity.setPatrolState(1);
						patrolInfoEntity.setRequestCount(0);
						patrolInfoEntity.setErrReason(mContext
								.getString(R.string.ac_patrol_time_out));
						PatrolInfoSet.deletePatrolInfo(mContext, patrolInfoEntity);
						PatrolInfoResultSet.insertPublishNew(mContext, patrolInfoEntity);
					}
					else
					{
						patrolInfoEntity.setRequestCount(patrolInfoEntity.getRequestCount() + 1);
						PatrolInfoSet.updatePatrolInfo(mContext, patrolInfoEntity);
					}

					e.printStackTrace();
					// Rethrown so the success path below is skipped for this pass.
					throw new Exception();
				}

				BaseEntity baseEntity = new BaseEntity();
				baseEntity.parseResult(pResult);

				// The server answered but refused, so the record ends with state 2 and the
				// server's reason.
				if (baseEntity.getCode() != 0)
				{
					Intent rIntent = new Intent(BroadcastManager.getFullAction(mContext, 27));
					mContext.sendBroadcast(rIntent);

					patrolInfoEntity.setPatrolState(2);
					patrolInfoEntity.setErrReason(baseEntity.getErrReason());
					PatrolInfoSet.deletePatrolInfo(mContext, patrolInfoEntity);
					PatrolInfoResultSet.insertPublishNew(mContext, patrolInfoEntity);
					throw new Exception();
				}

				// Success: the record leaves the pending table and listeners get action 27.
				PatrolInfoSet.deletePatrolInfo(mContext, patrolInfoEntity);
				Intent iIntent = new Intent(BroadcastManager.getFullAction(mContext, 27));
				mContext.sendBroadcast(iIntent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Always empties the slot, so the next setPatrolInfoEntity call is accepted.
				setPatrolInfoEntityNull();
			}
		}
	}

	/**
	 * Posts the compressed image file and returns the response body. The URL carries the token,
	 * the file's byte length and the batch number, and the body is the file's bytes copied in
	 * 1024-byte chunks.
	 */
	private String getHttpPostResponseString(String bigPhotoPath, long batchNumber) throws Exception
	{
		OutputStream os = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

		File file = new File(bigPhotoPath);
		String urlString = ShareManager.getHttpHostAddress(mContext, 3)
				+ "UploadAttach/"
				+ GlobalManager.getToken(mContext) + "/" + file.length() + "/0/png/FK/"
				+ batchNumber;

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

		// The response is read only after the body is sent; with HttpURLConnection, an error
		// status raises an IOException here.
		return read(conn.getInputStream());
	}

	/**
	 * Joins the lines with no separators, decodes them with the platform default charset, and
	 * closes the stream.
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
	 * Sends a GET and returns the body with "\n" after each line. Any status other than 200 raises
	 * an IOException, and the finally block closes the stream and disconnects both on success and
	 * on failure.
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

	private synchronized void setPatrolInfoEntityNull()
	{
		mPatrolInfoEntity = null;
	}

	/**
	 * Blocks until a record is set, or returns null if interrupted; the interrupt flag is set
	 * again so the caller can still see it.
	 */
	private synchronized PatrolInfoEntity getPatrolInfoEntity()
	{
		if (mPatrolInfoEntity == null)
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

		return mPatrolInfoEntity;
	}

	/**
	 * Takes the record only when the slot is empty; otherwise the call does nothing and the record
	 * is not queued.
	 */
	public synchronized void setPatrolInfoEntity(PatrolInfoEntity patrolInfoEntity)
	{
		if (mPatrolInfoEntity == null)
		{
			mPatrolInfoEntity = patrolInfoEntity;
			notifyAll();
		}
	}
}
