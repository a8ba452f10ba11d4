/*
 * Static helpers that show a toast built from a custom layout and an alert dialog whose window
 * holds a given layout. Every showToast overload ends in the String-and-duration one, which reuses
 * a single shared Toast and gives it a freshly inflated view on each call.
 */
package util.baseui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class BaseUiUtil {

	private static Toast toast;

	public static void showToast(Context context, int llId, int tvId, int msgId) {
		showToast(context, llId, tvId, context.getString(msgId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int llId, int tvId, int msgId, int duration) {
		showToast(context, llId, tvId, context.getString(msgId), duration);
	}

	public static void showToast(Context context, int llId, int tvId, String msg) {
		showToast(context, llId, tvId, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * llId is the layout to inflate and tvId is the TextView inside it that receives msg; a short
	 * duration is used unless one is passed.
	 */
	public static void showToast(Context context, int llId, int tvId, String msg, int duration) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = layoutInflater.inflate(llId, null);
		TextView tv = (TextView) contentView.findViewById(tvId);

		// Only the first call creates the Toast; later calls put a new view and text on the same
		// Toast.
		if (toast == null) {
			toast = new Toast(context.getApplicationContext());
			toast.setView(contentView);
			tv.setText(msg);
		} else {
			toast.setView(contentView);
			tv.setText(msg);
		}
		toast.setDuration(duration);
		toast.show();
	}

	public static AlertDialog showAlertDialog(Context context, int layoutId, boolean cancelable, boolean cannelableOnTouchOutside) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCancelable(cancelable);
		alertDialog.setCanceledOnTouchOutside(cannelableOnTouchOutside);
		// The layout is set on the window after show(), so it replaces the content the dialog
		// installs when shown; the transparent background lets the layout draw its own frame.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setContentView(layoutId);
		return alertDialog;
	}
}
