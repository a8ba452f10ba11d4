/*
 * Carries an old and a new connection type and, when run, reports their type values to the
 * engine's event handler.
 */
package com.netease.nrtc.engine;

import com.netease.nrtc.util.connectivity.ConnectionType;

 final class ConnectionTypeNotifier implements Runnable {

    private ConnectionType newType;
    private ConnectionType oldType;
    private RtcEngineImpl owner;

    ConnectionTypeNotifier(RtcEngineImpl engine, ConnectionType oldtype, ConnectionType newtype) {
        owner = engine;
        oldType = oldtype;
        newType = newtype;
    }

    @Override
    public final void run() {
        // The handler is checked when the task runs, not when it is created, so the event is
        // dropped if no handler is set by then.
        if (owner.eventHandler != null)
            owner.eventHandler.onConnectionTypeChanged(oldType.type, newType.type);
    }
}
