/*
 * Turns wired headset plug events and Bluetooth audio connect or disconnect events into one app
 * broadcast, whose extra_arg1 carries the headset state. Wired events forward the system's state
 * extra, or -1 when it is absent. Bluetooth events send HEAD_SET_PLUG or HEAD_SET_PULL_OUT, but
 * only when isAudioDevice accepts the device.
 */
package com.renrarix.scjy.service;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrarix.scjy.util.manager.BroadcastManager;

/**
 * 系统耳机插入、拔出广播监听
 */
public class HeadsetPlugReceiver extends BroadcastReceiver
{
	/**
	 * Values sent in extra_arg1 for a Bluetooth audio disconnect and connect.
	 */
	public static final int HEAD_SET_PULL_OUT = 0;
	public static final int HEAD_SET_PLUG = 1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(
				"android.intent.action.HEADSET_PLUG"))
		{ // 耳机状态
			int state = intent.getIntExtra("state", -1);
			Intent intent2 = new Intent(BroadcastManager.getFullAction(context, 20));
			intent2.putExtra("extra_arg1", state);
			context.sendBroadcast(intent2);
		}
		else if (intent.getAction().equals(
				"android.bluetooth.device.action.ACL_CONNECTED")
				&& isAudioDevice(intent))
		{ // 蓝牙耳机连接
			Intent intent2 = new Intent(BroadcastManager.getFullAction(context, 20));
			intent2.putExtra("extra_arg1", HEAD_SET_PLUG);
			context.sendBroadcast(intent2);
		}
		else if (intent.getAction().equals(
				"android.bluetooth.device.action.ACL_DISCONNECTED")
				&& isAudioDevice(intent))
		{ // 蓝牙耳机断开
			Intent intent2 = new Intent(BroadcastManager.getFullAction(context, 20));
			intent2.putExtra("extra_arg1",
					HEAD_SET_PULL_OUT);
			context.sendBroadcast(intent2);
		}
	}

	/**
	 * Accepts devices whose major class is audio/video. It also accepts events that lack a device
	 * or class, so those events are still forwarded.
	 */
	private static boolean isAudioDevice(Intent intent)
	{
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		BluetoothClass btClass = device == null ? null : device.getBluetoothClass();
		return btClass == null
				|| btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO;
	}

}
