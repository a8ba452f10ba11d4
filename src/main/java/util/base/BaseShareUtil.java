/*
 * Stores and reads int values in one private preferences file; subclasses reach the same file
 * through getSharedPreferences.
 */
package util.base;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseShareUtil {

	public static void setInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(key, value);
		// commit writes synchronously and blocks the caller until the value is saved.
		editor.commit();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getSharedPreferences(context).getInt(key, defaultValue);
	}

	protected static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("renrarix.pre", Context.MODE_PRIVATE);
	}
}
