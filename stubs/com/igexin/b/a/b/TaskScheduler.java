// Stand-in for Getui's task scheduler (com.igexin.b.a.b, SDK internal): keeps the added timer
// tasks by id, a task added again replaces the former one.
package com.igexin.b.a.b;

import com.igexin.push.polling.BaseTimerTask;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskScheduler
{
	private static TaskScheduler instance;
	private final Map<Integer, BaseTimerTask> tasks = new LinkedHashMap<Integer, BaseTimerTask>();

	public static synchronized TaskScheduler getInstance()
	{
		if (instance == null)
			instance = new TaskScheduler();
		return instance;
	}

	public synchronized boolean addTask(BaseTimerTask task, boolean runNow, boolean replace)
	{
		if (!replace && tasks.containsKey(task.getTaskId()))
			return false;
		tasks.put(task.getTaskId(), task);
		if (runNow)
			task.run();
		return true;
	}
}
