// Stand-in for the NetEase NRTC SDK's call configuration (com.netease.nrtc.engine.rawapi.RtcConfig):
// the fields and optional parameters RtcEngineImpl, the bitrate configs and ServerResponse use.
package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.sdk.toolbox.ScreenLocker;

import java.util.List;

public class RtcConfig {
    /** 1 = audio, 2 = video */
    public int rtc_type;
    public long user_id;
    public int user_type;
    public int peer_user_type;
    /** lists of turn addresses (List of String) */
    public List turn;
    /** proxy addresses (String), may be null */
    public List proxy;
    public long channel;
    public String encrypt_token;
    public int encrypt_type;
    public boolean multi_user;
    public int user_role;
    public NetOptionalParam net_optional_param;
    public AudioOptionalParam audio_optional_param;
    public VideoOptionalParam video_optional_param;
    public DeviceOptionalParam device_optional_param;
    public ServerOptionalParam server_optional_param;

    public static class CodecBitrate {
        public int value;
        /** 0 = set, 1 = at most, 2 = at least */
        public int operation;
    }

    public static class NetOptionalParam {
        public RttRange rtt_2g;
        public RttRange rtt_3g;
        public RttRange rtt_4g;
        public RttRange rtt_wifi;
        public OtherThreshold threshold;
        public P2PStatus p2p;
        public DTunnel dTunnel;

        public static class RttRange {
            public int min;
            public int max;
        }

        public static class OtherThreshold {
            public int bandwidth_threshold;
            public int packet_loss_threshold;
        }

        public static class P2PStatus {
            public boolean enable;
        }

        public static class DTunnel {
            public boolean enable;
        }
    }

    public static class AudioOptionalParam {
        public CodecBitrate bitrate_2g;
        public CodecBitrate bitrate_3g;
        public CodecBitrate bitrate_4g;
        public CodecBitrate bitrate_wifi;
        public BitrateWeight weight;

        public static class BitrateWeight {
            public int up;
            public int down;
        }
    }

    public static class VideoOptionalParam {
        public CodecBitrate bitrate_2g;
        public CodecBitrate bitrate_3g;
        public CodecBitrate bitrate_4g;
        public CodecBitrate bitrate_wifi;
        public int quality;
        public boolean autoCrop = true;
        public boolean autoRotate = true;
        public boolean defaultFrontCamera = true;
    }

    public static class ServerOptionalParam {
        public boolean record_audio_server;
        public boolean record_video_server;
    }

    public static class DeviceOptionalParam {
        public boolean takeOverProximity;
        public ScreenLocker screenLocker;
    }
}
