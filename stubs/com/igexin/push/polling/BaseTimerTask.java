// Stand-in for Getui's push timer-task base (com.igexin.push.polling, SDK internal): a task
// with a delay, run by TaskScheduler; run() calls doPoll().
package com.igexin.push.polling;

import java.util.concurrent.TimeUnit;

public abstract class BaseTimerTask implements Runnable
{
	boolean periodic;
	long delayMillis;
	long nextRunAt;

	protected BaseTimerTask(long delayMillis)
	{
		this.delayMillis = delayMillis;
		this.nextRunAt = System.currentTimeMillis() + delayMillis;
	}

	public void schedule(long delay, TimeUnit unit)
	{
		delayMillis = unit.toMillis(delay);
		nextRunAt = System.currentTimeMillis() + delayMillis;
	}

	protected abstract void doPoll();

	public abstract int getTaskId();

	@Override
	public void run()
	{
		doPoll();
	}
}
