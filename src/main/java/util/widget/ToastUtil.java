/*
 * Shows a toast with the widget_item_toast layout and puts the message in tv_toast; the int
 * overload resolves a string resource first.
 */
package util.widget;

import android.content.Context;

import com.renrarix.scjy.R;

import util.baseui.BaseUiUtil;

public class ToastUtil
{
	public static void showToast(Context context, String text)
	{
		BaseUiUtil.showToast(context, R.layout.widget_item_toast, R.id.tv_toast, text);
	}
	
	public static void showToast(Context context, int resId)
	{
		showToast(context, context.getString(resId));
	}
}
