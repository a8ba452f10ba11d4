/*
 * Static helpers: toast, screen size and full-screen calls passed to shared utilities, soft
 * keyboard control, a per-view double-click check backed by a static map of last click times,
 * parsing comma-separated SN and name lists into person entities, and a launcher broadcast that
 * installs a home-screen shortcut.
 */
package com.renrarix.scjy.util.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renrarix.scjy.data.entity.PersonEntity;

import java.util.ArrayList;
import java.util.List;

import util.base.ApplicationUtil;
import util.base.MobilePhoneUtil;
import util.widget.ToastUtil;

/**
 * 常用操作
 */
public class NormalUtil
{
	/**
	 * 两次点击小于这个间隔算连击
	 */
	private static final long DOUBLE_CLICK_INTERVAL = 1000;

	/**
	 * Keyed by view id and shared by all callers; an entry is never removed once it has been
	 * recorded.
	 */
	private static SparseArray<Long> mClickTimes = new SparseArray<Long>();

	public static void showToast(Context context, String text)
	{
		ToastUtil.showToast(context, text);
	}

	public static void showToast(Context context, int resId)
	{
		ToastUtil.showToast(context, resId);
	}

	public static int getScreenWidth(Context context)
	{
		return MobilePhoneUtil.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context)
	{
		return MobilePhoneUtil.getScreenHeight(context);
	}

	public static void hideSoftInput(Context context, View view)
	{
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(Context context, View view)
	{
		// Focus comes first because the input method shows the keyboard for the focused view.
		view.requestFocus();
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void setFullScreen(Activity activity)
	{
		ApplicationUtil.setFullScreen(activity);
	}

	/**
	 * 同一个控件在间隔内再次点击
	 */
	public static boolean isDoubleClick(int viewId, long time)
	{
		Long lastTime = mClickTimes.get(viewId);
		// The time is recorded on every call, so each click is compared with the one just before
		// it. Example: clicks at 0, 500 and 1400 ms return false, true, true.
		mClickTimes.put(viewId, time);
		return lastTime != null && time - lastTime < DOUBLE_CLICK_INTERVAL;
	}

	/**
	 * 把逗号分隔的SN和姓名还原成人员列表
	 */
	public static List<PersonEntity> getPersonBySends(String sns, String names)
	{
		List<PersonEntity> persons = new ArrayList<PersonEntity>();
		String[] snArray = sns == null ? new String[0] : sns.split(",");
		String[] nameArray = names == null ? new String[0] : names.split(",");
		for (int i = 0; i < snArray.length; i++)
		{
			// Blank SNs are skipped, but the index still advances, so names stay paired by
			// position. Example: sns "a,,b" and names "x,y,z" give a-x and b-z.
			if (snArray[i].trim().length() == 0) continue;
			PersonEntity person = new PersonEntity();
			person.setSN(snArray[i].trim());
			// A missing name, including a null names string, becomes an empty real name.
			person.setRealName(i < nameArray.length ? nameArray[i].trim() : "");
			persons.add(person);
		}
		return persons;
	}

	/**
	 * 创建桌面快捷方式，点击后以 action 启动本应用
	 */
	public static void createDeskShortCutByParameter(Context context, String name, Bitmap icon, String action)
	{
		Intent launchIntent = new Intent(action);
		// Restricting the package makes the shortcut's action resolve only to this app.
		launchIntent.setPackage(context.getPackageName());
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// The "duplicate" extra set to false asks the launcher not to add a second shortcut with
		// the same name.
		intent.putExtra("duplicate", false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		if (icon != null) intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		context.sendBroadcast(intent);
	}
}
