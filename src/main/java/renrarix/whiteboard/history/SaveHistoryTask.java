/*
 * Writes whiteboard history on a background task: add queues (timestamp, message) pairs from any
 * thread, and taskExecute drains the queue in FIFO order, appending each pair as one line to a
 * file named after the message's dialog id. The records list is both the queue and the lock that
 * add and taskExecute share. The task ends only once the inherited interrupt flag is set and the
 * queue is empty, so records already queued are still written.
 */
package renrarix.whiteboard.history;

import android.content.Context;

import renrarix.whiteboard.entity.XEntity;
import renrarix.whiteboard.util.WbUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONException;

import util.base.BaseTask;

/**
 * 保存白板历史记录：每条记录一行 "时间戳,消息json"，写入 <dialogId>.txt。
 * 新文件的第一行是头行(回放时作为时间基准，不回放)。
 */
public class SaveHistoryTask extends BaseTask
{
	private Context context;
	/**
	 * Each entry is {timestamp, message}, and every access holds this list's monitor.
	 */
	private LinkedList<String[]> records = new LinkedList<String[]>();

	public SaveHistoryTask(Context context)
	{
		super();
		this.context = context;
	}

	/**
	 * notifyAll wakes the worker if it is waiting on an empty queue.
	 */
	public void add(String timestamp, String message)
	{
		synchronized (records)
		{
			records.add(new String[] { timestamp, message });
			records.notifyAll();
		}
	}

	@Override
	protected void taskExecute()
	{
		while (true)
		{
			String[] record;
			synchronized (records)
			{
				// The condition is checked again after each wake-up, because wait can return while
				// the queue is still empty.
				while (records.isEmpty() && !interrupt)
				{
					try
					{
						records.wait();
					}
					catch (InterruptedException e)
					{
						// An interrupt is turned into the flag, so the loop stops waiting and
						// exits once the queue is empty.
						interrupt = true;
					}
				}
				// Reached either with a record to take or with interrupt set and nothing left,
				// which is the only exit.
				if (records.isEmpty())
				{
					return;
				}
				record = records.removeFirst();
			}
			// The write runs outside the lock, so add callers are not blocked by disk I/O.
			save(record[0], record[1]);
		}
	}

	private void save(String timestamp, String message)
	{
		FileWriter writer = null;
		try
		{
			String dialogId = XEntity.getDialogId(message);
			// A message with no dialog id has no file to go to and is dropped.
			if (dialogId == null || dialogId.length() == 0)
			{
				return;
			}
			File file = new File(WbUtil.getHistoryPath(context) + dialogId + ".txt");
			// Existence is checked before FileWriter runs, because the writer creates the file and
			// the header line would then never be written.
			boolean newFile = !file.exists();
			if (newFile)
			{
				file.getParentFile().mkdirs();
			}
			writer = new FileWriter(file, true);
			if (newFile)
			{
				// 头行：会话开始时间
				XEntity header = new XEntity();
				header.setDialogId(dialogId);
				// The header line uses the same timestamp as the first record, giving playback its
				// time base.
				writer.write(timestamp + "," + header.toJsonObject().toString() + "\n");
			}
			writer.write(timestamp + "," + message + "\n");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}
