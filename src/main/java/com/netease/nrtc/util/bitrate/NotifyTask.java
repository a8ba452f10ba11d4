/*
 * A Runnable posted to the main looper that calls onNetworkChanged on each listener in a snapshot,
 * passing its stored isConnected and update flags.
 */
package com.netease.nrtc.util.bitrate;

import java.util.Set;

final class NotifyTask implements Runnable {

    private Set listeners;

    private boolean isConnected;

    private boolean connected;

    private boolean update;

    NotifyTask(NetworkStateDispatcher networkStateDispatcher, Set set, boolean isConnected, boolean connected, boolean update) {
        listeners = set;
        this.isConnected = isConnected;
        this.connected = connected;
        this.update = update;
    }

    @Override
    public final void run() {
        // Iterates the copy made under the dispatcher's lock, so no lock is held while callbacks
        // run.
        for (NetworkStateDispatcher.Listener listener : (Set<NetworkStateDispatcher.Listener>) listeners) {
            listener.onNetworkChanged(isConnected, update);
        }
    }
}
