// Stand-in for the NetEase NRTC native transport's negotiated call parameters (com.netease.nrtc.net.rtc_parameter).
package com.netease.nrtc.net;

public class rtc_parameter {
    public int audio_parameter;
    public int video_parameter;
    public int video_resolution;
    public int my_protocal_version;
    public int other_protocal_version;
    public int other_screen_resolution;
    public int other_net_type;

    public rtc_parameter() {
    }

    @Override
    public String toString() {
        return "rtc_parameter{audio:" + audio_parameter + ", video:" + video_parameter + ", resolution:" + video_resolution
                + ", my_ver:" + my_protocal_version + ", other_ver:" + other_protocal_version
                + ", other_screen:" + other_screen_resolution + ", other_net:" + other_net_type + "}";
    }
}
