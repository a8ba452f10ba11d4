/*
 * Whenever a broadcast arrives, this receiver sets the retry-TCP-connect flag and sends action
 * code 8, which MessageService turns into a message poll.
 */
package com.renrarix.scjy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.manager.BroadcastManager;

public class NetworkChangedReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        ShareManager.setRetryTcpConnect(context,true);
        Intent in = new Intent(BroadcastManager.getFullAction(context,8));
        context.sendBroadcast(in);
    }
}
