/*
 * Handler that holds its callback only through a WeakReference and forwards each non-null message
 * to it while it is still reachable; once the callback has been collected, messages are dropped
 * without error.
 */
package util.base;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 必须要引用HandlerCallback的子类实例，此实例不能是一个内部类的非静态实例。
 * This class holds the callback by WeakReference.
 * @param <T>
 */
public class NormalHandler<T extends HandlerCallback> extends Handler{
	private WeakReference<T> callObect;
	
	public NormalHandler(T callBack){
		this.callObect = new WeakReference<T>(callBack);
	}
	
	@Override
	public void handleMessage(Message msg) {
		HandlerCallback handlerCallback = callObect.get();
		if(handlerCallback != null && msg != null)
		{
			handlerCallback.handleMessage(msg);
		}
	}
}
