/*
 * Receives the native recording engine handle from RecEngine: the live handle on start, 0 on stop.
 */
package com.netease.nrtc.rec;

/**
 * 用于接收录制引擎native句柄的接口类
 */

public interface RecSink
{
    void release(long nativeRecEngine);
}
