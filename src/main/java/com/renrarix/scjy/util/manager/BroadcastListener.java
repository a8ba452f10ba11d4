/*
 * Receives the Messages that BroadcastManager builds from its registered broadcasts.
 */
package com.renrarix.scjy.util.manager;

import android.os.Message;

public interface BroadcastListener {

    void notifyBroadcast(Message msg);
}
