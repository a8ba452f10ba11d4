/*
 * Static getters and setters for three values kept in one private preference file: a camera photo
 * count, a camera photo path and a device id. Each setter writes with commit, so the value is on
 * disk when it returns. Each getter returns 0 or an empty string when its key has never been set.
 */
package com.renrarix.scjy.util.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtil {

	private static final String CAMERA_PHOTO_COUNT = "camera_photo_count";
	private static final String CAMERA_PHOTO_PATH = "camera_photo_path";
	private static final String DEVICE_ID = "device_id";
	
	public static int getCameraPhotoCount(Context context) {
		SharedPreferences settings = getSharedPreferences(context);
		return settings.getInt(CAMERA_PHOTO_COUNT, 0);
	}
	
	public static void setCameraPhotoCount(Context context, int cameraPhotoCount) {
		SharedPreferences settings = getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(CAMERA_PHOTO_COUNT, cameraPhotoCount);
		// commit blocks the calling thread until the write finishes.
		editor.commit();
	}
	
	public static String getCameraPhotoPath(Context context) {
		SharedPreferences settings = getSharedPreferences(context);
		return settings.getString(CAMERA_PHOTO_PATH, "");
	}
	
	public static void setCameraPhotoPath(Context context, String cameraPhotoPath) {
		SharedPreferences settings = getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(CAMERA_PHOTO_PATH, cameraPhotoPath);
		editor.commit();
	}
	
	public static String getDeviceID(Context context){
		SharedPreferences settings = getSharedPreferences(context);
		return settings.getString(DEVICE_ID, "");
	}
	
	public static void setDeviceID(Context context, String deviceID){
		SharedPreferences settings = getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(DEVICE_ID, deviceID);
		editor.commit();
	}
	
	/**
	 * All three keys share this single file, opened in MODE_PRIVATE so only this app can read it.
	 */
	protected static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("scjy.pre", Context.MODE_PRIVATE);
	}
}
