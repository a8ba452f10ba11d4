/*
 * Listens for NetworkMonitor state changes. On each transition of isMobileConnected it switches
 * the HeadsetDetector mode and the monitor's enabled flag, and records the new state in the
 * session's bluetoothConnected field.
 */
package com.netease.nrtc.engine;

import com.netease.nrtc.util.HeadsetDetector;
import com.netease.nrtc.util.monitor.NetworkMonitor;

 final class SpeakerCallback implements NetworkMonitor.StateListener {

    private AudioSession interface_impl;

    SpeakerCallback(AudioSession session) {
        super();
        this.interface_impl = session;
    }

    @Override
    public final void onStateChanged() {
        if (NetworkMonitor.getInstance(interface_impl.context).isMobileConnected()) {
            // The flag makes this edge-triggered: repeated callbacks in the same state do nothing,
            // and each branch reverses the other's settings.
            if (!interface_impl.bluetoothConnected) {
                HeadsetDetector.getInstance(interface_impl.context).setMode(0);
                NetworkMonitor.getInstance(interface_impl.context).setEnabled(true);
                interface_impl.bluetoothConnected = true;
            }
        } else if (interface_impl.bluetoothConnected) {
            NetworkMonitor.getInstance(interface_impl.context).setEnabled(false);
            HeadsetDetector.getInstance(interface_impl.context).setMode(2);
            interface_impl.bluetoothConnected = false;
        }
    }
}
