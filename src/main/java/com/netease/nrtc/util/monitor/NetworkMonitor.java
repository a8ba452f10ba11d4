/*
 * Supplies one shared network monitor whose concrete class is chosen by API level: the API 14
 * subclass from level 14 on, the default one below it. getInstance builds and attaches the monitor
 * on the first call, and every later call returns that same object. Subclasses provide enabling,
 * start, stop and the mobile check, and have access to the listener and context held here.
 */
package com.netease.nrtc.util.monitor;

import android.content.Context;

import com.netease.nrtc.engine.EngineUtil;

public abstract class NetworkMonitor
{

    public static interface StateListener
    {
        void onStateChanged();
    }


    protected StateListener stateListener;
    protected Context context;
    private static NetworkMonitor instance;

    protected NetworkMonitor()
    {
    }

    /**
     * Only the first call's context is attached; later calls ignore their argument and return the
     * existing monitor.
     */
    public static NetworkMonitor getInstance(Context context)
    {
        if (instance == null)
        {
            if (EngineUtil.isApiLevelAtLeast(14))
                instance = new Api14NetworkMonitor();
            else
                instance = new DefaultNetworkMonitor();
            if (instance != null)
                instance.attach(context);
        }
        return instance;
    }

    /**
     * Subclasses can override attach to do more setup, but getInstance calls it only once, when
     * the monitor is built.
     */
    protected void attach(Context context)
    {
        this.context = context;
    }

    public final void setStateListener(StateListener listener)
    {
        this.stateListener = listener;
    }

    public abstract void setEnabled(boolean flag);

    public abstract boolean isEnabled();

    public abstract void start();

    public abstract void stop();

    public abstract boolean isMobileConnected();
}
