/*
 * Keeps one process-wide SaveHistoryTask thread and passes timestamped messages to it. getInstance
 * creates the manager and starts the thread on first use, and addMessage queues a message on it.
 * destory interrupts the thread and drops the task reference.
 */
package renrarix.whiteboard.history;

import android.content.Context;

public class SaveHistoryManager
{
	private static SaveHistoryManager saveHistoryManager;
	private SaveHistoryTask saveHistoryTask;
	
	public SaveHistoryManager(Context context)
	{
		super();
		saveHistoryTask = new SaveHistoryTask(context);
		// Started here so messages queued through addMessage get processed.
		saveHistoryTask.start();
	}

	public static synchronized SaveHistoryManager getInstance(Context context)
    {
        if (saveHistoryManager == null) 
        {
        	saveHistoryManager = new SaveHistoryManager(context);
        }
        return saveHistoryManager;
    }
	
	public static synchronized void addMessage(Context context, String timestamp, String message)
	{
		// Creates the manager on first use; the context is only used on that first call.
		getInstance(context);
		saveHistoryManager.saveHistoryTask.add(timestamp, message);
	}
	
	public static void destory()
	{
		if (saveHistoryManager != null && saveHistoryManager.saveHistoryTask != null)
		{
			saveHistoryManager.saveHistoryTask.interrupt();
			saveHistoryManager.saveHistoryTask = null;
		}
	}
	
	
}
