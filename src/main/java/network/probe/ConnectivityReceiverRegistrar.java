/*
 * Prepares the connectivity monitor, then registers its receiver for connectivity-change
 * broadcasts on the held context; any failure is silently ignored.
 */
package network.probe;

import android.content.IntentFilter;

/**
 * 
 *<p>网络检查</p>
 *<p>注册网络状态监听的Runnable</p>
 */
final class ConnectivityReceiverRegistrar implements Runnable{
	@Override
	public final void run(){
			try{
				ConnectivityMonitor.prepare();
				IntentFilter filter = new IntentFilter(
						"android.net.conn.CONNECTIVITY_CHANGE");
				ContextHolder.getContext().registerReceiver(ConnectivityMonitor.receiver, filter);
			}catch(Throwable t){}
		}
}
