// Stand-in for the NetEase NRTC SDK's Bluetooth headset monitor (com.netease.nrtc.util.monitor.DefaultNetworkMonitor):
// routes call audio over Bluetooth SCO and tells its listener when a headset connects or goes.
package com.netease.nrtc.util.monitor;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class DefaultNetworkMonitor extends NetworkMonitor {
    protected BluetoothAdapter telephonyManager;
    private AudioManager audioManager;
    private boolean started;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (stateListener != null) {
                stateListener.onStateChanged();
            }
        }
    };

    public DefaultNetworkMonitor() {
    }

    @Override
    protected void attach(Context context) {
        super.attach(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            telephonyManager = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            telephonyManager = null;
        }
    }

    @Override
    public void setEnabled(boolean flag) {
        if (audioManager == null || flag == audioManager.isBluetoothScoOn()) {
            return;
        }
        if (flag) {
            audioManager.startBluetoothSco();
        } else {
            audioManager.stopBluetoothSco();
        }
        audioManager.setBluetoothScoOn(flag);
    }

    @Override
    public boolean isEnabled() {
        return audioManager != null && audioManager.isBluetoothScoOn();
    }

    @Override
    public synchronized void start() {
        if (!started) {
            IntentFilter filter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            context.registerReceiver(receiver, filter);
            started = true;
        }
    }

    @Override
    public synchronized void stop() {
        if (started) {
            context.unregisterReceiver(receiver);
            started = false;
        }
    }

    @Override
    public boolean isMobileConnected() {
        return audioManager != null && audioManager.isBluetoothA2dpOn();
    }
}
