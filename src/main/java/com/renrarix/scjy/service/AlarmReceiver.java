/*
 * Turns each alarm firing into a broadcast of the app action that BroadcastManager builds for code
 * 8, which any matching receiver can pick up.
 */
package com.renrarix.scjy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrarix.scjy.util.manager.BroadcastManager;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent in = new Intent(BroadcastManager.getFullAction(context, 8));
		context.sendBroadcast(in);
	}

}
