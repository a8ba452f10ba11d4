/*
 * Registers one receiver for a set of integer action codes, each sent as the package name followed
 * by the number, and turns every matching broadcast into a Message. That Message goes both to a
 * NormalHandler, whose handleMessage passes it to the listener's UI callback, and directly to the
 * listener on the receiving thread. The constructor registers at once, so onDestory must be called
 * to unregister.
 */
package util.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

public class BroadcastManager implements HandlerCallback {
	public static final String EXTRA_ARG1 = "extra_arg1";
	public static final String EXTRA_ARG2 = "extra_arg2";
	public static final String EXTRA_OBJECT = "extra_object";

	private Context context;

	private NormalHandler<HandlerCallback> handler;

	private BroadcastListener broadcastListener;

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Strips the package prefix to recover the code, e.g. "com.example7" gives 7; a
			// non-numeric remainder throws NumberFormatException.
			int action = Integer.parseInt(intent.getAction().replaceFirst(context.getPackageName(), ""));
			Message msg = new Message();
			msg.what = action;
			// Missing extras give 0 for both arguments and null for obj.
			msg.arg1 = intent.getIntExtra(EXTRA_ARG1, 0);
			msg.arg2 = intent.getIntExtra(EXTRA_ARG2, 0);
			msg.obj = intent.getSerializableExtra(EXTRA_OBJECT);
			handler.sendMessage(msg);
			if(broadcastListener != null){
				broadcastListener.notifyBroadcastInThread(msg);
			}
		}
	};

	public void setBroadcastListener(BroadcastListener broadcastListener) {
		this.broadcastListener = broadcastListener;
	}

	/**
	 * 广播管理器，与一个组件绑定，仅使用但组件的CONTEXT来初始化
	 * 
	 * @param context
	 * @param actions
	 */
	public BroadcastManager(Context context, int[] actions) {
		this.context = context;
		handler = new NormalHandler<HandlerCallback>(this);
		IntentFilter intentFilter = new IntentFilter();

		for (int i = 0; i < actions.length; i++) {
			intentFilter.addAction(getFullAction(context, actions[i]));
		}
		
		context.registerReceiver(broadcastReceiver, intentFilter);
	}

	public void onDestory() {
		context.unregisterReceiver(broadcastReceiver);
		broadcastListener = null;
	}

	/**
	 * Senders must use this string, e.g. package "com.example" and code 7 give "com.example7".
	 */
	public static String getFullAction(Context context, int action) {
		return context.getPackageName() + action;
	}

	@Override
	public void handleMessage(Message msg) {
		if(broadcastListener != null){
			broadcastListener.notifyBroadcastInUiThread(msg);
		}
	}
}
