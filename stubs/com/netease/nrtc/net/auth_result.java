// Stand-in for the NetEase NRTC native transport's join result (com.netease.nrtc.net.auth_result).
package com.netease.nrtc.net;

public class auth_result {
    public int code;
    public String audioFileName;
    public String videoFileName;

    @Override
    public String toString() {
        return "auth_result{code:" + code + ", audio:" + audioFileName + ", video:" + videoFileName + "}";
    }
}
