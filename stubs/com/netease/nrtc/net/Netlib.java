// Stand-in for the NetEase NRTC native transport calls (com.netease.nrtc.net.Netlib, libnrtc_network):
// no media server here; it keeps the settings it is given and counts the bytes handed to it.
package com.netease.nrtc.net;

public class Netlib {
    /** the transport protocol version of this stand-in (13 and up: video protocol 2) */
    private static final int PROTOCOL_VERSION = 13;
    static volatile long txBytes;
    static volatile long rxBytes;
    static volatile int netType;
    static volatile int[] audioThresholds = new int[4];
    static volatile int[] videoThresholds = new int[3];

    public static int version() {
        return PROTOCOL_VERSION;
    }

    static synchronized void reset(int type) {
        txBytes = 0L;
        rxBytes = 0L;
        netType = type;
    }

    public static void setNetType(int type) {
        netType = type;
    }

    public static synchronized int sendNotify(byte[] data, int size, long uid) {
        txBytes += size;
        return 0;
    }

    public static synchronized int sendAudio(byte[] data, int size, int ssrc) {
        txBytes += size;
        return 0;
    }

    public static synchronized int sendVideo(byte[] data, int size, int ssrc) {
        txBytes += size;
        return 0;
    }

    public static void setAudioRateAndRttThreshold(int maxRate, int minRate, int maxRtt, int minRtt) {
        audioThresholds = new int[]{maxRate, minRate, maxRtt, minRtt};
    }

    public static void setVideoRateThreshold(int minRenderRate, int maxRate, int minRate) {
        videoThresholds = new int[]{minRenderRate, maxRate, minRate};
    }
}
