/*
 * Error logging that stays silent until setDebug(true); a null msg is logged as "null".
 */
package util.base;

import android.util.Log;

public class LogUtil {
	private static boolean debug = false;

	public static void setDebug(boolean debug) {
		LogUtil.debug = debug;
	}

	public static void e(String tag, String msg) {
		if (debug) {
			Log.e(tag, "" + msg);
		}
	}
}
