// Stand-in for Getui's push connection (SDK internal): no push server here, so a reconnect
// only counts the attempt and leaves PushCore disconnected.
package com.igexin.push.connection;

import com.igexin.base.core.log.PushLogger;

public class PushService
{
	private static PushService instance;
	private int attempts;

	public static synchronized PushService getInstance()
	{
		if (instance == null)
			instance = new PushService();
		return instance;
	}

	public synchronized void reconnect()
	{
		attempts++;
		PushLogger.log("PushService|reconnect #" + attempts + ", no push server");
	}
}
