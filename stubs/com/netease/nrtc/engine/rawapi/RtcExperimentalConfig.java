// Stand-in for the NetEase NRTC SDK's experimental settings (com.netease.nrtc.engine.rawapi.RtcExperimentalConfig):
// a null part leaves that setting as it is.
package com.netease.nrtc.engine.rawapi;

public class RtcExperimentalConfig {
    public Jitter jitter;
    public Switch apm;
    public Switch echo;
    public Switch record;
    public Switch render;
    public VoeCodec voeCodec;
    public PacketSize packetSize;

    public static class Jitter {
        public int jitter;
    }

    /** present = turned on */
    public static class Switch {
    }

    public static class VoeCodec {
        public int codec;
    }

    public static class PacketSize {
        public int size;
    }
}
