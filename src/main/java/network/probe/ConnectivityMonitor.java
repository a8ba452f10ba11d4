/*
 * Holds one lazily created receiver that stores in connected, on each broadcast it receives,
 * whether the active network is connected. prepare is synchronized and returns early once the
 * receiver exists, so repeated calls keep the first receiver.
 */
package network.probe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 
 *<p>网络检查</p>
 *<p>网络状态监听</p>
 */
final class ConnectivityMonitor{
	static BroadcastReceiver receiver;
	static volatile boolean connected;

	static synchronized void prepare(){
		if(receiver != null){
			return;
		}
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
				connected = info != null && info.isConnected();
			}
		};
	}
}
