// Stand-in for Getui's logger (SDK internal): writes to android.util.Log.
package com.igexin.base.core.log;

import android.util.Log;

public class PushLogger
{
	public static void log(String msg)
	{
		Log.d("PushLogger", msg);
	}
}
