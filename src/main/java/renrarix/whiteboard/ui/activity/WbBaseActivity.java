/*
 * Serves as the base for the whiteboard activities. It starts Crasheye crash reporting on create
 * and shows a loading view with the default loading text. It reports HTTP errors and prompts as a
 * toast, then hides the loading view.
 */
package renrarix.whiteboard.ui.activity;

import android.os.Bundle;

import com.renrarix.scjy.R;
import com.xsj.crasheye.Crasheye;

import util.baseui.BaseActivity;
import util.http.HttpResponse;
import util.widget.ToastUtil;

public abstract class WbBaseActivity extends BaseActivity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Crasheye.init(this, "YOUR_CRASHEYE_APP_KEY");
	}
	
	public void showLoadingView()
	{
		showLoadingView(WbBaseActivity.this.getString(R.string.widget_lv_header_hint_loading));
	}
	
	@Override
	protected void onHttpSuccess(HttpResponse response)
	{
		super.onHttpSuccess(response);
	}
	
	@Override
	protected void onHttpError(HttpResponse reponse, String prompt)
	{
		super.onHttpError(reponse, prompt);
		// resume comes from BaseActivity; when it is false the toast and the dismissal of the
		// loading view are skipped.
		if (resume)
		{
			ToastUtil.showToast(this, prompt);
			dismissLoadingView();
		}
	}
	
	@Override
	protected void onHttpCallbackPrompt(HttpResponse response, String prompt)
	{
		super.onHttpCallbackPrompt(response, prompt);
		if (resume)
		{
			ToastUtil.showToast(this, prompt);
			dismissLoadingView();
		}
	}
}
