// Stand-in for the NetEase NRTC native transport's peer info (com.netease.nrtc.net.user_info).
package com.netease.nrtc.net;

public class user_info {
    public int net_version;

    @Override
    public String toString() {
        return "user_info{net_version:" + net_version + "}";
    }
}
