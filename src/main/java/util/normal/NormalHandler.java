/*
 * Passes each non-null message to a callback held only through a weak reference, so a pending
 * message never keeps that callback reachable; once it is collected, messages are dropped.
 */
package util.normal;

import android.os.Handler;
import android.os.Message;

import com.renrarix.scjy.util.io.HandlerCallback;

import java.lang.ref.WeakReference;

/**普通的UI更新的handler*/
public class NormalHandler<T extends HandlerCallback> extends Handler
{
	private WeakReference<T> callObect;
	
	public NormalHandler(T handlerCallback)
	{
		this.callObect = new WeakReference<T>(handlerCallback);
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		HandlerCallback handlerCallback = callObect.get();
		if(handlerCallback != null && msg != null)
		{//确定外部对象是否还存在
			handlerCallback.handleMessage(msg);
		}
	}
}
