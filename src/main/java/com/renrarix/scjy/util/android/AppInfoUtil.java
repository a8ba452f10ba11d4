/*
 * Thin wrappers over a shared application helper, plus ActivityManager queries about this app. The
 * queries cover whether a service class is running, whether an activity class is the base or top
 * of one of this app's tasks, and whether the app's main process is in the foreground. Each query
 * reads fresh system state on every call and keeps nothing.
 */
package com.renrarix.scjy.util.android;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import util.base.ApplicationUtil;

/**
 * 应用信息
 */
public class AppInfoUtil
{
	public static String getAppFilePath(Context context)
	{
		return ApplicationUtil.getAppFilePath(context);
	}

	public static String getVersionName(Context context)
	{
		return ApplicationUtil.getVersionName(context);
	}

	public static boolean isServiceRunning(Context context, String className)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and each one is matched by its fully
		// qualified class name.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : services)
		{
			if (service.service.getClassName().equals(className)) return true;
		}
		return false;
	}

	/**
	 * 某个Activity是否在本应用的任务栈里
	 */
	public static boolean isActivityRunning(Context context, String className)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.AppTask task : manager.getAppTasks())
		{
			ActivityManager.RecentTaskInfo info = task.getTaskInfo();
			// Only the base and top activity of each task are compared, so an activity in the
			// middle of a back stack is not found.
			if ((info.baseActivity != null && info.baseActivity.getClassName().equals(className))
					|| (info.topActivity != null && info.topActivity.getClassName().equals(className))) return true;
		}
		return false;
	}

	/**
	 * 某个Activity是否在最前面
	 */
	public static boolean isActivityRunOnForeground(Context context, String className)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.AppTask> tasks = manager.getAppTasks();
		// Requires both a task and a foreground process; the first task from getAppTasks is the
		// one whose top activity is checked.
		if (tasks.isEmpty() || !isAppRunOnForeground(context)) return false;
		ActivityManager.RecentTaskInfo info = tasks.get(0).getTaskInfo();
		return info.topActivity != null && info.topActivity.getClassName().equals(className);
	}

	public static boolean isAppRunOnForeground(Context context)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) return false;
		for (ActivityManager.RunningAppProcessInfo process : processes)
		{
			// Only the process whose name equals the package name counts; the match must be
			// exactly IMPORTANCE_FOREGROUND.
			if (process.processName.equals(context.getPackageName()))
			{
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

}
