/*
 * Single callback that NormalHandler invokes with each non-null Message.
 */
package util.base;

import android.os.Message;

public interface HandlerCallback {
	/**
	 * 由NormalHandler分发信息
	 * @param msg
	 */
	public void handleMessage(Message msg);
}
