// Stand-in for the NetEase NRTC SDK's call statistics (com.netease.nrtc.engine.rawapi.RtcStatistic),
// filled by RtcEngineImpl when a call ends.
package com.netease.nrtc.engine.rawapi;

import java.util.HashMap;
import java.util.Map;

public class RtcStatistic {
    public Map<Long, VoEStatRX> voEStatRXMap = new HashMap<Long, VoEStatRX>();
    public TrafficStat trafficStat = new TrafficStat();
    public VoEStatTX voEStatTX = new VoEStatTX();

    public static class VoEStatRX {
        public int gap;
        public int out;
        public int freeze;

        @Override
        public String toString() {
            return "{gap:" + gap + ", out:" + out + ", freeze:" + freeze + "}";
        }
    }

    public static class TrafficStat {
        public long RX;
        public long TX;
    }

    public static class VoEStatTX {
        public int record;
        public int receive;
    }

    @Override
    public String toString() {
        return "RtcStatistic{rx:" + voEStatRXMap + ", traffic:[RX " + trafficStat.RX + ", TX " + trafficStat.TX
                + "], tx:[record " + voEStatTX.record + ", receive " + voEStatTX.receive + "]}";
    }
}
