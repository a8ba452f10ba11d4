// Stand-in for the Tencent X5 browser kernel's com.tencent.smtt.sdk.QbSdk (not served by any registry).
// There is no X5 kernel to load here: the app's web views run on the system WebView, so the
// environment is "initialised" at once and the callback hears that the X5 core is not in use.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk
{
	public interface PreInitCallback
	{
		void onCoreInitFinished();

		void onViewInitFinished(boolean isX5Core);
	}

	private static boolean sInitialised;

	public static void initX5Environment(Context context, PreInitCallback callback)
	{
		sInitialised = true;
		if (callback != null)
		{
			callback.onCoreInitFinished();
			callback.onViewInitFinished(false);
		}
	}

	public static boolean isTbsCoreInited()
	{
		return sInitialised;
	}
}
