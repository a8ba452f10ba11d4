// Stand-in for the NetEase NRTC SDK's connection listener (com.netease.nrtc.util.connectivity.ConnectionListener2).
package com.netease.nrtc.util.connectivity;

public interface ConnectionListener2 {
    void onConnectionTypeChanged(ConnectionType newType, ConnectionType oldType);
}
