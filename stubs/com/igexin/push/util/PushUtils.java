// Stand-in for Getui's push utilities (SDK internal): no quiet period is configured here,
// and polling is allowed once a poll interval has passed since the last one.
package com.igexin.push.util;

import com.igexin.push.config.ConfigConstants;

public class PushUtils
{
	private static long lastPoll;

	public static boolean isInQuietPeriod(long now)
	{
		return false;
	}

	public static synchronized boolean canPoll()
	{
		long now = System.currentTimeMillis();
		if (now - lastPoll < ConfigConstants.pollingInterval)
			return false;
		lastPoll = now;
		return true;
	}
}
