// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not served by any registry).
// No push server here: it keeps the push switch and hands out a client id that is made once
// per install and kept in the app's preferences, so it is stable and never empty.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager
{
	private static final String PREFS = "igexin_push";
	private static PushManager instance;

	public static synchronized PushManager getInstance()
	{
		if (instance == null)
			instance = new PushManager();
		return instance;
	}

	public void initialize(Context context, Class<?> userServiceClass)
	{
		getClientid(context);
		turnOnPush(context);
	}

	public void turnOnPush(Context context)
	{
		prefs(context).edit().putBoolean("push_on", true).apply();
	}

	public void turnOffPush(Context context)
	{
		prefs(context).edit().putBoolean("push_on", false).apply();
	}

	public synchronized String getClientid(Context context)
	{
		SharedPreferences sp = prefs(context);
		String cid = sp.getString("clientid", null);
		if (cid == null)
		{
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", cid).apply();
		}
		return cid;
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
