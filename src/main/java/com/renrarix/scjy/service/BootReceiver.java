/*
 * Starts MessageService when a broadcast arrives and a check by class name finds that the service
 * is not already running.
 */
package com.renrarix.scjy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrarix.scjy.util.android.AppInfoUtil;

/**
 * 开机广播接收器，确保消息服务已启动
 */
public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean isMessageServiceRunning = AppInfoUtil.isServiceRunning(context,
				"com.renrarix.scjy.service.MessageService");
		// The check matches the full class name string, so moving or renaming MessageService also
		// means updating that string.
		if (!isMessageServiceRunning)
		{
			Intent in = new Intent(context, MessageService.class);
			context.startService(in);
		}

	}

}
