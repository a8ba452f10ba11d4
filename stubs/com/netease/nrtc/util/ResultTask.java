// Stand-in for the NetEase NRTC SDK's result task (com.netease.nrtc.util.ResultTask): runs the
// callable on the thread it is posted to, keeps its value and always releases the waiting latch.
package com.netease.nrtc.util;

import com.netease.nrtc.trace.OrcTrace;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class ResultTask<T> implements Runnable {
    private final ResultHolder<T> holder;
    private final Callable<T> callable;
    private final CountDownLatch latch;

    public ResultTask(ResultHolder<T> holder, Callable<T> callable, CountDownLatch latch) {
        this.holder = holder;
        this.callable = callable;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            holder.value = callable.call();
        } catch (Exception e) {
            OrcTrace.error("ResultTask", "call failed: " + e);
        } finally {
            latch.countDown();
        }
    }
}
