// Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareAPI (not served by any registry).
// The SDK hands the result of a share client's activity on to the pending share; no share client
// runs here, so it only keeps the last result it was given.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI
{
	private static UMShareAPI sInstance;
	private int mLastRequestCode = -1;
	private int mLastResultCode;

	public static synchronized UMShareAPI get(Context context)
	{
		if (sInstance == null)
			sInstance = new UMShareAPI();
		return sInstance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		mLastRequestCode = requestCode;
		mLastResultCode = resultCode;
	}
}
