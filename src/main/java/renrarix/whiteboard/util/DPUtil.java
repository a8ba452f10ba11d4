/*
 * Returns the display density factor, for example 2.0 means 1 dp is 2 pixels.
 */
package renrarix.whiteboard.util;

import android.content.Context;

public class DPUtil
{
	/**
	 * 屏幕密度(1dp对应的像素数)
	 */
	public static float getDensity(Context context)
	{
		return context.getResources().getDisplayMetrics().density;
	}
}
