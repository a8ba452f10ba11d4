/*
 * Device queries: screen size in pixels and inches, network connectivity, external storage state
 * and the default ringtone, plus a lock-screen toggle. keyguardLock is static, so
 * disablePhoneScreen and enablePhoneScreen pair up across activities: only the first disable takes
 * effect, and enable undoes it.
 */
package util.base;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

public class MobilePhoneUtil {
	private static KeyguardManager.KeyguardLock keyguardLock;

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 屏幕对角线长度（英寸）
	 */
	public static double getScreenSizeOfDevice(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Each side in inches is pixels over dpi; 1080 px at 480 dpi is 2.25 in and 1920 px is 4
		// in, so the diagonal is sqrt(2.25² + 4²) ≈ 4.59 in.
		double x = dm.widthPixels / (double) dm.xdpi;
		double y = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(x * x + y * y);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static Uri getSystemDefaultRingtonePath(Context context) {
		return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
	}

	/**
	 * 解除锁屏，使界面显示在锁屏之上
	 */
	public static synchronized void disablePhoneScreen(Activity activity) {
		// While a lock is held, a second call does nothing; the lock is tagged with the package
		// name.
		if (keyguardLock == null) {
			KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = km.newKeyguardLock(activity.getPackageName());
			keyguardLock.disableKeyguard();
		}
	}

	/**
	 * 恢复锁屏
	 */
	public static synchronized void enablePhoneScreen(Activity activity) {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			// Clearing the field lets the next disable create a new lock.
			keyguardLock = null;
		}
	}
}
