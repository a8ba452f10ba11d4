/*
 * Whenever it receives a broadcast, this receiver re-registers a repeating alarm that sends the
 * intent to AlarmReceiver. The alarm fires at once and then every three minutes, and AlarmReceiver
 * turns each firing into an app-wide broadcast.
 */
package com.renrarix.scjy.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmInitReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent in = new Intent(context, AlarmReceiver.class);

		// 周期性发送广播的PendingIntent
		PendingIntent pd = PendingIntent.getBroadcast(context, 0, in,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 获得AlarmManager系统服务
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// This clears any alarm set with an equal PendingIntent, so receiving this broadcast again
		// resets the schedule instead of adding a second one.
		alarmManager.cancel(pd);

		// RTC alarms do not wake the device. The first firing happens now, then every 180000 ms,
		// which is 3 minutes.
		alarmManager.setRepeating(AlarmManager.RTC,
				System.currentTimeMillis(), 180000, pd);
	}

}
