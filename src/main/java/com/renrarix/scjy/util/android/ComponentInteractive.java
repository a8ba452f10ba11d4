/*
 * Starts system activities: the camera, writing its photo to a new timestamped file inside the
 * app's storage, and the dialer with a number filled in.
 */
package com.renrarix.scjy.util.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.renrarix.scjy.util.UtilConstants;
import com.renrarix.scjy.util.io.FileUtil;
import com.renrarix.scjy.util.manager.ShareUtil;

import java.io.File;

/**
 * 调起系统组件（相机、拨号）
 */
public class ComponentInteractive
{
	/**
	 * 拍照：照片路径保存在 ShareUtil 的 camera_photo_path，onActivityResult 里读取
	 */
	public static void launchCamera(Activity activity, int requestCode)
	{
		// The current time in milliseconds makes each photo file name unique between successive
		// launches.
		String path = AppInfoUtil.getAppFilePath(activity) + UtilConstants.CAMERA_PHOTO_FILE_DIR + System.currentTimeMillis() + ".jpg";
		File file = FileUtil.createFile(path);
		// The path is saved before the camera starts, because the result callback needs it and
		// this method returns nothing.
		ShareUtil.setCameraPhotoPath(activity, path);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full-size image to this file rather than returning a thumbnail in
		// the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 拨打电话（打开拨号盘）
	 */
	public static void launchPhone(Context context, String phone)
	{
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// NEW_TASK allows a non-Activity context, such as the application, to start the dialer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
