/*
 * Receiver interface for Messages that NormalHandler forwards to its weakly held target.
 */
package com.renrarix.scjy.util.io;

import android.os.Message;

public interface HandlerCallback {

    void handleMessage(Message msg);
}
