// Stand-in for Getui's connect timer task (SDK internal): started after a reconnect, it hands
// itself to the TaskScheduler once.
package com.igexin.push.polling;

import com.igexin.b.a.b.TaskScheduler;

public class ConnectTimerTask extends BaseTimerTask
{
	private static ConnectTimerTask instance;

	private ConnectTimerTask()
	{
		super(0L);
	}

	public static synchronized ConnectTimerTask getInstance()
	{
		if (instance == null)
			instance = new ConnectTimerTask();
		return instance;
	}

	public void start()
	{
		TaskScheduler.getInstance().addTask(this, false, true);
	}

	@Override
	protected void doPoll()
	{
		com.igexin.push.connection.PushService.getInstance().reconnect();
	}

	@Override
	public int getTaskId()
	{
		return 20160630;
	}
}
