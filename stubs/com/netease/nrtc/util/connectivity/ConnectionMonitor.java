// Stand-in for the NetEase NRTC SDK's connectivity watch (com.netease.nrtc.util.connectivity.ConnectionMonitor):
// while started it listens to CONNECTIVITY_CHANGE and tells its listeners when the network class changes.
package com.netease.nrtc.util.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.nrtc.engine.EngineUtil;

import java.util.ArrayList;
import java.util.List;

public class ConnectionMonitor extends BroadcastReceiver {
    private static ConnectionMonitor instance;
    private final Context context;
    private final List<ConnectionListener2> listeners = new ArrayList<ConnectionListener2>();
    private ConnectionType current;
    private boolean started;

    private ConnectionMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConnectionMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionMonitor(context);
        }
        return instance;
    }

    public synchronized void addListener(ConnectionListener2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ConnectionListener2 listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (!started) {
            current = new ConnectionType(EngineUtil.getNetworkType(context));
            context.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            started = true;
        }
    }

    public synchronized void stop() {
        if (started) {
            context.unregisterReceiver(this);
            started = false;
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        List<ConnectionListener2> targets;
        ConnectionType oldType;
        ConnectionType newType = new ConnectionType(EngineUtil.getNetworkType(context));
        synchronized (this) {
            if (!started || (current != null && current.type == newType.type)) {
                return;
            }
            oldType = current;
            current = newType;
            targets = new ArrayList<ConnectionListener2>(listeners);
        }
        for (ConnectionListener2 listener : targets) {
            listener.onConnectionTypeChanged(newType, oldType);
        }
    }
}
