/*
 * Handler passing each non-null Message to a callback held only weakly, so pending messages don't
 * keep it alive; once it is collected, messages are dropped.
 */
package com.renrarix.scjy.util.io;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class NormalHandler<T extends HandlerCallback> extends Handler {

    private WeakReference<T> mCallObect;

    public NormalHandler(T callObect) {
        mCallObect = new WeakReference<T>(callObect);
    }

    @Override
    public void handleMessage(Message msg) {
        T callObject = mCallObect.get();
        if (callObject != null && msg != null) {
            callObject.handleMessage(msg);
        }
    }
}
