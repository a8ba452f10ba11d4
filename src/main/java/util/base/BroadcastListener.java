/*
 * Two callbacks for one broadcast: one direct, one through a Handler.
 */
package util.base;

import android.os.Message;

public interface BroadcastListener {
	public void notifyBroadcastInUiThread(Message msg);
	
	public void notifyBroadcastInThread(Message msg);
}
