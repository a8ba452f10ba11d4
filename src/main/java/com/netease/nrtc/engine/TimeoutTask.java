/*
 * Decides on the executor what happens when a pending message's timer fires: resend it with one
 * fewer retry, or give up and log.
 */
package com.netease.nrtc.engine;

import com.netease.nrtc.engine.ControlChannel.ControlMessage;
import com.netease.nrtc.engine.ControlChannel.RetryTask;
import com.netease.nrtc.trace.OrcTrace;

 final class TimeoutTask implements Runnable {

    private ControlMessage message;
    private ControlChannel owner;

    TimeoutTask(ControlChannel channel, ControlMessage controlmessage) {
        owner = channel;
        message = controlmessage;
    }

    @Override
    public final void run() {
        // Removing the entry first means a fully acknowledged message finds nothing and is
        // dropped. On a resend, transmit stores a fresh RetryTask under the same serial with a new
        // timer.
        RetryTask retrytask = (RetryTask) owner.pendingMessages.remove(Long.valueOf(message.serial));
        if (retrytask != null) if (retrytask.message.retries > 0) {
            retrytask.message.retries--;
            owner.transmit(message);
        } else {
            // Out of retries: the entry stays removed, and the command, serial and uid (0 for
            // broadcast) are logged.
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("c:").append(message.command);
            stringbuilder.append(", s:").append(message.serial);
            stringbuilder.append(", u:").append(message.broadcast ? 0L : ((Long) message.targets.get(0)).longValue());
            OrcTrace.info("RTC_CONTROL", (new StringBuilder()).append("timeout -> { ").append(stringbuilder.toString()).append(" }").toString());
        }
    }
}
