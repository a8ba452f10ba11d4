/*
 * Device and network queries: network and SD card status from a shared helper, a Wi-Fi check
 * through ConnectivityManager, and a device id kept in ShareUtil so that it stays the same across
 * calls.
 */
package com.renrarix.scjy.util.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.renrarix.scjy.util.manager.ShareUtil;
import com.renrarix.scjy.util.normal.StringUtil;

import java.util.UUID;

import util.base.MobilePhoneUtil;

/**
 * 系统信息
 */
public class SystemInfoUtil
{
	public static boolean isNetworkAvailable(Context context)
	{
		return MobilePhoneUtil.isNetworkAvailable(context);
	}

	public static boolean isWifiNetWork(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// True only for a connected active network of Wi-Fi type; mobile data or no active network
		// gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isSDCardMounted()
	{
		return MobilePhoneUtil.isSDCardMounted();
	}

	/**
	 * 设备标识：第一次生成后保存（ShareUtil），以后不变
	 */
	public static String getDeviceId(Context context)
	{
		String deviceId = ShareUtil.getDeviceID(context);
		if (StringUtil.isEmpty(deviceId))
		{
			// The stored value is preferred; ANDROID_ID is read only the first time.
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// If ANDROID_ID is empty, a random UUID with its dashes removed, 32 hex characters, is
			// used instead.
			if (StringUtil.isEmpty(deviceId)) deviceId = UUID.randomUUID().toString().replace("-", "");
			ShareUtil.setDeviceID(context, deviceId);
		}
		return deviceId;
	}
}
