/*
 * Reads the saved history of one dialog and hands the lines, in file order, to a listener.
 * taskExecute builds the file path from the history folder and the dialog id and checks that it
 * resolves inside that folder. It then reads every line and reports success, or reports failure on
 * any IOException. The listener must be set before the task runs, or the result is discarded.
 */
package renrarix.whiteboard.history;

import android.content.Context;

import renrarix.whiteboard.util.WbUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.base.BaseTask;

public class LoadHistoryTask extends BaseTask
{
    /**
     * Success gets one raw string per line; failure covers a missing file, a read error and a path
     * outside the folder.
     */
    public interface LoadHistoryListener
	{
		void loadHistorySuccess(List<String> xEntitys);
		void loadHistoryFail();
	}
	
	private String dialogId		= "";
	private Context context;
	private LoadHistoryListener loadHistoryListener;
	
	public LoadHistoryTask(Context context, String dialogId)
	{
		super();
		this.context = context;
		this.dialogId = dialogId;
	}
	
	public void setLoadHistoryListener(LoadHistoryListener listener)
	{
		this.loadHistoryListener = listener;
	}
	
	@Override
	protected void taskExecute()
	{
		BufferedReader reader = null;
		try 
		{
			String historyPath = WbUtil.getHistoryPath(context);
			// The folder path is joined without a separator, so getHistoryPath must end with one,
			// e.g. ".../history/" + "abc" + ".txt".
			String path = historyPath + dialogId + ".txt";
			File historyFile = new File(path);
			// A dialogId containing ".." or separators could resolve elsewhere; this check turns
			// that into a failure.
			if (!isInsideFolder(new File(historyPath), historyFile))
			{
				throw new IOException("History file is outside the history folder: " + path);
			}
			reader = new BufferedReader(new FileReader(historyFile));
			List<String> xEntitys = new ArrayList<String>();
			String tempString = null;
			while ((tempString = reader.readLine()) != null)
			{
				xEntitys.add(tempString);
			}
			// Closed before the callback runs; closing again in finally has no effect on a closed
			// reader.
			reader.close();
			if (loadHistoryListener != null)
			{
				loadHistoryListener.loadHistorySuccess(xEntitys);
			}
		} 
		catch (IOException e) 
		{
			
			e.printStackTrace();
			if (loadHistoryListener != null)
			{
				loadHistoryListener.loadHistoryFail();
			}
		}
		finally
		{
			if (reader != null)
			{
				try 
				{
					reader.close();
				} catch (IOException e1) 
				{
				}
			}
		}
		
	}
	
	/**
	 * Appending the separator stops a sibling such as "/data/history2/x.txt" from matching the
	 * prefix "/data/history".
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator))
		{
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

}
