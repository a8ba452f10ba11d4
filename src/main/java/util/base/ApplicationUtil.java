/*
 * Static app helpers: a file root that prefers mounted external storage and otherwise uses the
 * internal files directory, the installed version name, and a full-screen window without a title
 * bar.
 */
package util.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

public class ApplicationUtil {
	/**
	 * 应用文件的根目录（结尾不带"/"）：SD卡可用时为SD卡根目录，否则为应用私有目录
	 */
	public static String getAppFilePath(Context context) {
		if (MobilePhoneUtil.isSDCardMounted()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return context.getFilesDir().getAbsolutePath();
	}

	public static String getVersionName(Context context) {
		try {
			// Looks up this app's own package; a NameNotFoundException yields an empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 全屏无标题，需在setContentView之前调用
	 */
	public static void setFullScreen(Activity activity) {
		// requestWindowFeature is only accepted before content is set, which is why setContentView
		// must come after this call.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
