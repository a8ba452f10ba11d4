/*
 * Builds an outgoing ControlMessage from the command's settings on the channel's executor and
 * passes it to transmit, which sends it and arms resends for commands with a timeout.
 */
package com.netease.nrtc.engine;

import com.netease.nrtc.engine.ControlChannel.CommandType;
import com.netease.nrtc.engine.ControlChannel.ControlMessage;
import com.netease.nrtc.engine.ControlChannel.SyncStatus;

import java.util.List;

 final class SendTask implements Runnable {

    private CommandType type;
    private SyncStatus status;
    private List targets;
    private ControlChannel owner;

    SendTask(ControlChannel channel, CommandType commandTag,
             List targetList, SyncStatus syncstatus) {
        owner = channel;
        type = commandTag;
        targets = targetList;
        status = syncstatus;
    }

    @Override
    public final void run() {
        ControlMessage controlmessage = new ControlMessage();
        // Serials start at 0, which receivers accept because their stored serials start at -1.
        // SendTask runs on the single executor thread, so two sends never increment the counter at
        // once.
        controlmessage.serial = owner.serialCounter++;
        controlmessage.command = type.mTag;
        controlmessage.broadcast = type.mBroadcast;
        controlmessage.retries = type.mRetry;
        controlmessage.targets = targets;
        controlmessage.timeout = type.mTimeout;
        controlmessage.status = status;
        if (type.mStateful) ;
        owner.transmit(controlmessage);
    }
}
