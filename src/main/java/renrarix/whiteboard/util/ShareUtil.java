/*
 * Saves and reads the whiteboard volume as an int preference under one fixed key through
 * BaseShareUtil; reads fall back to the caller's default.
 */
package renrarix.whiteboard.util;

import android.content.Context;

import util.base.BaseShareUtil;

public class ShareUtil
{
	private static final String VOLUME="volume";

	public static void setWbVolume(Context context,int volume)
	{
		BaseShareUtil.setInt(context,VOLUME,volume);
	}

	public static int getWbVolume(Context context,int defaultVolume)
	{
		return BaseShareUtil.getInt(context,VOLUME,defaultVolume);
	}
}
