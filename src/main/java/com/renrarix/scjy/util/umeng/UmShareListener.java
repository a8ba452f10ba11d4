/*
 * Shows a short toast for the share result: a success or cancel string, or the error's message.
 * The activity is held weakly so the listener doesn't keep it alive. showToast does nothing when
 * the activity is gone or finishing, or when the text is empty.
 */
package com.renrarix.scjy.util.umeng;

import android.app.Activity;
import android.widget.Toast;

import com.renrarix.scjy.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

/**
 * 分享结果回调：提示分享成功、失败或取消
 */
public class UmShareListener implements UMShareListener {

	private WeakReference<Activity> mActivity;

	public UmShareListener(Activity activity) {
		mActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
	}

	@Override
	public void onResult(SHARE_MEDIA platform) {
		showToast(mActivity.get() == null ? "" : mActivity.get().getString(R.string.umeng_share_success));
	}

	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) {
		// A null throwable or an empty message shows no toast.
		showToast(t == null ? "" : t.getMessage());
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		showToast(mActivity.get() == null ? "" : mActivity.get().getString(R.string.umeng_share_cancle));
	}

	private void showToast(String text) {
		Activity activity = mActivity.get();
		if (activity != null && !activity.isFinishing() && text != null && text.length() > 0) {
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		}
	}
}
