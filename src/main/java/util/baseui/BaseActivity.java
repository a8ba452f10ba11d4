/*
 * Base activity that hands HTTP results to its main thread and manages a single progress dialog.
 * In onCreate it registers itself in HttpCallbackStorage under the subclass's tag, and it removes
 * that entry in onDestroy. onHttpComplete wraps the response in an MSG_HTTP message sent through
 * its NormalHandler, and handleMessage routes it to success, prompt or error hooks that subclasses
 * override. resume is true only between onResume and onPause.
 */
package util.baseui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;

import util.base.HandlerCallback;
import util.base.NormalHandler;
import util.http.HttpCallback;
import util.http.HttpCallbackStorage;
import util.http.HttpEntity;
import util.http.HttpResponse;
import util.http.HttpTask;

abstract public class BaseActivity extends Activity implements HttpCallback, HandlerCallback {
	public static final int MSG_HTTP = 101;
	protected NormalHandler<HandlerCallback> handler;

	protected boolean resume = false;

	protected LayoutInflater layoutInflater;

	/**
	 * Key in HttpCallbackStorage; it must return the same value in onCreate and onDestroy, or the
	 * entry is never removed.
	 */
	protected abstract String getHttpCallbackTag();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not end this method, so the inflater, handler and callback registration
		// are still set up.
		finishNotRoot();
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		handler = new NormalHandler<HandlerCallback>(this);
		HttpCallbackStorage.putHttpCallback(getHttpCallbackTag(), this);
	}
	
	private void finishNotRoot(){
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			// Finishes only when started as launcher MAIN while another activity is already below
			// it in the task.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpCallbackStorage.removeHttpCallback(getHttpCallbackTag());
	}

	@Override
	protected void onResume() {
		super.onResume();
		resume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resume = false;
	}

	private ProgressDialog progressDialog;

	public void showLoadingView(String title) {
		// Any earlier dialog is dismissed first, so only one is tracked at a time.
		if (progressDialog != null) {
			dismissLoadingView();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(title);
		progressDialog.show();
	}

	public void showLoadingView(String title, DialogInterface.OnCancelListener onCancelListener) {
		if (progressDialog != null) {
			dismissLoadingView();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(title);
		progressDialog.setOnCancelListener(onCancelListener);
		progressDialog.show();
	}

	protected void dismissLoadingView() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when not showing, so the next show creates a new dialog.
		progressDialog = null;
	}

	@Override
	public void onHttpComplete(HttpTask httpTask) {
		// May run off the main thread, so the response goes through the handler rather than
		// straight to the hooks.
		HttpResponse httpResponse = httpTask.getHttpResponse();
		Message msg = new Message();
		msg.what = MSG_HTTP;
		msg.obj = httpResponse;
		handler.sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_HTTP:
			onHttpCompleteForUi((HttpResponse) msg.obj);

			break;
		}
	}

	private void onHttpCompleteForUi(HttpResponse httpResponse) {
		HttpResponse.TaskError taskError = httpResponse.getTaskError();
		// A transport failure goes to onHttpError; otherwise the entity's isSuccess picks
		// onHttpSuccess or onHttpCallbackPrompt with the server message.
		if (taskError == HttpResponse.TaskError.NONE) {
			HttpEntity httpEntity = httpResponse.getBaseEntity();
			if (httpEntity.isSuccess()) {
				onHttpSuccess(httpResponse);
			} else {
				onHttpCallbackPrompt(httpResponse, httpResponse.getBaseEntity().getMessage());
			}
		} else {
			onHttpError(httpResponse, httpResponse.getTaskErrorMessage());
		}
	}
	
	/**
	 * 请求处理逻辑，在子类中进行覆写
	 * @param response
	 */
	protected void onHttpSuccess(HttpResponse response) {
	}
	
	/**
	 * 网络连接层异常，在子类中进行覆写
	 * @param response
	 * @param errorMsg
	 */
	protected void onHttpError(HttpResponse response, String errorMsg) {
	}
	
	/**
	 * 网络回调提示语，在子类中进行覆写
	 * @param response
	 * @param promptMsg
	 */
	protected void onHttpCallbackPrompt(HttpResponse response, String promptMsg) {
	}
	
}
