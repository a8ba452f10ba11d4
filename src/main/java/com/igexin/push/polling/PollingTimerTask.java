/*
 * Periodically checks, while the push client is disconnected, whether to start a reconnect. Each
 * run of doPoll first reschedules itself one polling interval ahead, then reconnects through
 * PushService only when every condition in PushCore and PushUtils allows it. start registers the
 * task with TaskScheduler once and then schedules the first run, while reschedule moves the next
 * run a week out.
 */
package com.igexin.push.polling;

import com.igexin.base.core.log.PushLogger;
import com.igexin.b.a.b.TaskScheduler;
import com.igexin.push.config.ConfigConstants;
import com.igexin.push.connection.PushService;
import com.igexin.push.core.PushCore;
import com.igexin.push.util.PushUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PollingTimerTask extends BaseTimerTask {

    /**
     * Read from ConfigConstants once, when the object is built, so later changes to the setting
     * are not seen.
     */
    private long intervalMillis = ConfigConstants.pollingInterval;
    private AtomicBoolean started = new AtomicBoolean(false);

    public PollingTimerTask() {
        // one week
        super(604800000L);
        periodic = true;
    }

    public static PollingTimerTask getInstance() {
        return PollingTimerTaskHolder.instance;
    }

    @Override
    protected void doPoll() {
        // Schedule the next run before doing this run's work.
        schedule(intervalMillis, TimeUnit.MILLISECONDS);

        boolean isInQuietPeriod = PushUtils.isInQuietPeriod(System.currentTimeMillis());

        // All checks must pass: not connected, initialized, push enabled, network available,
        // outside the quiet period, and canPoll.
        if (!PushCore.connected && PushCore.initialized
                && PushCore.pushEnabled && PushCore.networkAvailable && !PushCore.connected && !isInQuietPeriod && PushUtils.canPoll()) {
            PushLogger.log("PollingTimerTask|run = true");
            PushService.getInstance().reconnect();
            // Resets the shared reconnect delay to 100 before ConnectTimerTask takes over the
            // connect attempts.
            PushCore.reconnectDelay = 100;
            ConnectTimerTask.getInstance().start();
        }
    }

    @Override
    public int getTaskId() {
        return 20160629;
    }

    public void start() {
        if (!started.get()) {
            TaskScheduler.getInstance().addTask(this, false, true);
            started.set(true);
        }
        // Runs on every call, so calling start again restarts the countdown from a full interval.
        scheduleDelayed(intervalMillis);
    }

    private void scheduleDelayed(long timeMillis) {
        schedule(timeMillis, TimeUnit.MILLISECONDS);
    }

    // Pushes the next run out by one week.
    public void reschedule() {
       schedule(604800000L, TimeUnit.MILLISECONDS);
    }
}
