/*
 * Static helpers for the whiteboard: one reused message dialog, the push client id used as a
 * device id, and storage folder paths under the app file path.
 */
package renrarix.whiteboard.util;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.Window;

import com.renrarix.scjy.R;
import com.igexin.sdk.PushManager;

import util.base.ApplicationUtil;
import util.baseui.BaseUiUtil;

public class WbUtil
{
	private static AlertDialog tokenInvalidDialog;

	/**
	 * 显示弹出对话框
	 *
	 * @param context
	 * @param message
	 * @param onClickListener
	 */
	public static void showTokenInvalidDialog(Context context, String message, final View.OnClickListener onClickListener)
	{
		// Built once with the first caller's context and kept in a static field for every later
		// call.
		if (tokenInvalidDialog == null) {
			tokenInvalidDialog = BaseUiUtil.showAlertDialog(context, R.layout.whiteboard_dialog_message, false, false);
		}
		// While the dialog is showing, a new call changes nothing, and its message and listener
		// are dropped.
		if(!tokenInvalidDialog.isShowing()) {
			tokenInvalidDialog.show();
			Window window = tokenInvalidDialog.getWindow();
			AppCompatTextView tvMessage = (AppCompatTextView) window.findViewById(R.id.tv_message);
			tvMessage.setText(message);
			AppCompatButton btnConfirm = (AppCompatButton) window.findViewById(R.id.btn_confirm);
			// The click handler is replaced each time the dialog is shown, so a click dismisses
			// the dialog and then runs the latest caller's listener, if there is one.
			btnConfirm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					tokenInvalidDialog.dismiss();
					if (onClickListener != null) {
						onClickListener.onClick(v);
					}
				}
			});
		}
	}

	/**
	 * 获取设备码
	 *
	 * */
	public static String getDeviceId(Context context)
	{
		String clientId=PushManager.getInstance().getClientid(context);
		// A null client id becomes an empty string, so callers never get null.
		if(clientId==null) clientId="";
		return clientId;
	}

	public static String getImagePath(Context context)
	{
		// The trailing slash lets callers append file names directly.
		return ApplicationUtil.getAppFilePath(context)+"/whiteboardsdk/images/";
	}

	public static String getHistoryPath(Context context)
	{
		return ApplicationUtil.getAppFilePath(context)+"/whiteboardsdk/history/";
	}
}
