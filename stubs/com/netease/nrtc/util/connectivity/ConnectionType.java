// Stand-in for the NetEase NRTC SDK's connection type (com.netease.nrtc.util.connectivity.ConnectionType):
// the network class of EngineUtil.getNetworkType (7 = none).
package com.netease.nrtc.util.connectivity;

public class ConnectionType {
    public final int type;

    public ConnectionType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ConnectionType(" + type + ")";
    }
}
