/*
 * Controls a native recording engine and hands its handle to two sinks, one for video and one for
 * audio. start creates the native engine for the given directory and takes one reference for
 * itself. It then takes one more reference for each non-null sink that receives the handle, and
 * finally posts a start task to the main thread. stop gives each sink 0, drops the references and
 * removes the task if it has not run yet. All public methods synchronize on the instance, and
 * started rejects a repeated start or stop.
 */
package com.netease.nrtc.rec;

import android.os.Handler;
import android.os.Looper;

import com.netease.nrtc.trace.OrcTrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 实时音视频录制的引擎的wrapper类
 */

public final class RecEngine
{
	public interface EngineListener
	{
		void onEngineCreated(long nativeRecEngine);
	}
	
	private RecEngineNative nativeEngine;
    Handler handler;
    EngineListener listener;
    private List sinks;
    private boolean started;
    private Runnable postTask;
    
    /**
     * wrapper类的构造函数，需要传入用于接收音视频流的sink对象
     * 
     * @param videoStream
     * @param audioStream
     */
	public RecEngine(EngineListener engineListener, RecSink videoStream, RecSink audioStream)
	{
        // Built on the main looper, so the posted start task runs on the UI thread, and stop can
        // still remove it if it is pending.
        handler = new Handler(Looper.getMainLooper());
        postTask = new RecStartTask(this);
        started = false;
        listener = engineListener;
        nativeEngine = new RecEngineNative();
        sinks = new ArrayList();
        // Video is added first, then audio; a null sink is kept in the list but skipped by both
        // start and stop.
        sinks.add(videoStream);
        sinks.add(audioStream);
	}

    /**
     * 释放相关资源，停止录制服务
     * 
     * @note	只对调用了start函数的实例有效，未调用start直接调用此方法会无响应
     */
    public final synchronized void stop() 
    {
    	OrcTrace.info("RecEngine", "shutdown");
    	// Without a prior successful start this only logs, so a second stop in a row is harmless.
    	if(started)
    	{
    		Iterator iter = sinks.iterator();
    		while(iter.hasNext())
    		{
    			RecSink sink = (RecSink)iter.next();
    			if(sink != null)
    			{
    				// Passing 0 tells the sink the handle is no longer valid; one reference is
    				// then dropped per non-null sink, matching the per-sink acquire in start.
    				sink.release(0L);
    				nativeEngine.releaseRef();
    			}
    		}
    		// Drops the engine's own reference, taken by acquireRefWithCreate in start.
    		nativeEngine.releaseRef();
    		handler.removeCallbacks(postTask);
    		started = false;
    		OrcTrace.info("RecEngine", "shutdown  done");
    	} else
    	{
    		OrcTrace.info("RecEngine", "shutdown  no start");
    	}
    }

    /**
     * 初始化并启动录制服务
     * 
     * @param path	录制文件的保存目录
     * @return	接口调用结果，false表示调用失败
     */
    public final synchronized boolean start(String path)
    {
    	OrcTrace.info("RecEngine", "start");
    	boolean ret = true;
        // Returns false without touching the native engine when already started, and also when the
        // native create fails, in which case started stays false.
        if(!started && nativeEngine.acquireRefWithCreate(path))
        {
        	Iterator iter = sinks.iterator();
            while(iter.hasNext()) 
            {
                RecSink sink = (RecSink)iter.next();
                // A sink only gets the handle once a reference has been taken for it; if
                // acquireRef fails, that sink is skipped.
                if(sink != null && nativeEngine.acquireRef())
                	sink.release(nativeEngine.nativeRecEngine);
            }

            handler.post(postTask);
            started = true;
        } else
        	ret = false;
        return ret;
    }

    /**
     * 判断录制服务是否已经启动
     * 
     * @return	true表示录制服务已启动，false表示录制服务尚未启动
     */
    public final synchronized boolean isRecording()
    {
        return started;
    }
}
