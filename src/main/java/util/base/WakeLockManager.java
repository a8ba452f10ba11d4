/*
 * Holds at most one wake lock inside a lazily created singleton. Either acquire method builds the
 * lock on first use, with the given flags or with screen-dim, wake-up and on-after-release flags,
 * and acquires it only when it is not already held. Release frees a held lock and discards it, so
 * the next acquire builds a new one.
 */
package util.base;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockManager {
	private PowerManager.WakeLock wakeLock;

	private WakeLockManager() {
	}

	private static WakeLockManager instance;

	public static synchronized WakeLockManager getInstance() {
		if (instance == null) {
			instance = new WakeLockManager();
		}
		return instance;
	}

	/**
	 * DIM_WAKE_LOCK 保持屏幕打开、但客屏幕减暗 SCREEN_DIM_WAKE_LOCK 保持屏幕打开、但客屏幕减暗
	 * SCREEN_BRIGHT_WAKE_LOCK 保持屏幕和键盘背光亮度不变 FULL_WAKE_LOCK 保持键盘背光亮度和屏幕明亮
	 * 请注意所有SettingLock PARTIAL_WAKE_LOCK 保持CPU运行
	 */
	public static void acquireWakeLock(Context context, int flags) {
		// Ensures the singleton exists, because the code below reads the static field directly.
		getInstance();
		// Flags take effect only when the lock is created; while a lock object exists, later flags
		// are ignored.
		if (instance.wakeLock == null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			instance.wakeLock = powerManager.newWakeLock(flags, "My Lock");
		}
		if (!instance.wakeLock.isHeld()) {
			LogUtil.e("wakelock", "acquire");
			instance.wakeLock.acquire();
		}
	}

	/**
	 * DIM_WAKE_LOCK 保持屏幕打开、但客屏幕减暗 SCREEN_DIM_WAKE_LOCK 保持屏幕打开、但客屏幕减暗
	 * SCREEN_BRIGHT_WAKE_LOCK 保持屏幕和键盘背光亮度不变 FULL_WAKE_LOCK 保持键盘背光亮度和屏幕明亮
	 * 请注意所有SettingLock PARTIAL_WAKE_LOCK 保持CPU运行
	 */
	public static void acquireWakeLock(Context context) {
		getInstance();
		if (instance.wakeLock == null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			instance.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "My Lock");
		}
		if (!instance.wakeLock.isHeld()) {
			LogUtil.e("wakelock", "acquire");
			instance.wakeLock.acquire();
		}
	}

	public static void releaseWakeLock() {
		getInstance();
		// A lock that exists but is not held is kept, so its flags stay in force.
		if (instance.wakeLock != null && instance.wakeLock.isHeld()) {
			LogUtil.e("wakelock", "release");
			instance.wakeLock.release();
			instance.wakeLock = null;
		}
	}
}
