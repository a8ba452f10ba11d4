// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (not served by any registry).
// No analytics server here: it counts the screens that are resumed and paused, and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent
{
	private static int sResumed;

	public static synchronized void onResume(Context context)
	{
		sResumed++;
	}

	public static synchronized void onPause(Context context)
	{
		if (sResumed > 0)
			sResumed--;
	}
}
