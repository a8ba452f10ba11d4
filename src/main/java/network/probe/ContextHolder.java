/*
 * Keeps the application context statically, so no activity is pinned; getContext returns null
 * until setContext has run.
 */
package network.probe;

import android.content.Context;

/**
 * 
 *<p>网络检查</p>
 *<p>保存应用的Context</p>
 */
public final class ContextHolder{
	private static Context context;

	public static void setContext(Context c){
		context = c.getApplicationContext();
	}

	static Context getContext(){
		return context;
	}
}
