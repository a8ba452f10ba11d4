// Stand-in for the NetEase NRTC SDK's network thresholds (com.netease.nrtc.util.bitrate.NetworkThresholds):
// the round-trip range and loss level for the network type (1,2 Wi-Fi, 3 2G, 4,6 3G, 5 4G, as
// AudioBitrateConfig reads them), with the call's optional overrides.
package com.netease.nrtc.util.bitrate;

import com.netease.nrtc.engine.rawapi.RtcConfig;

public final class NetworkThresholds {
    // rows: 2G, 3G, 4G, Wi-Fi; columns: rtt min, rtt max, loss level
    private final int[][] table = {{400, 1500, 2}, {200, 800, 3}, {100, 500, 4}, {50, 300, 0}};
    public int netType;
    public int bandwidthThreshold = 50;
    public int packetLossThreshold = 10;
    public int rttMax;
    public int rttMin;
    public int lossLevel;

    public NetworkThresholds() {
    }

    public NetworkThresholds(RtcConfig.NetOptionalParam.OtherThreshold threshold, RtcConfig.NetOptionalParam.RttRange rtt2g,
                             RtcConfig.NetOptionalParam.RttRange rtt3g, RtcConfig.NetOptionalParam.RttRange rtt4g,
                             RtcConfig.NetOptionalParam.RttRange rttWifi) {
        if (threshold != null) {
            bandwidthThreshold = threshold.bandwidth_threshold;
            packetLossThreshold = threshold.packet_loss_threshold;
        }
        RtcConfig.NetOptionalParam.RttRange[] ranges = {rtt2g, rtt3g, rtt4g, rttWifi};
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i] != null) {
                table[i][0] = ranges[i].min;
                table[i][1] = ranges[i].max;
            }
        }
    }

    final synchronized void setNetworkType(int networkType) {
        int row;
        switch (networkType) {
            case 1:
            case 2:
                row = 3;
                break;
            case 3:
                row = 0;
                break;
            case 5:
                row = 2;
                break;
            default:
                row = 1;
                break;
        }
        netType = networkType;
        rttMin = table[row][0];
        rttMax = table[row][1];
        lossLevel = table[row][2];
    }
}
