// Stand-in for the NetEase NRTC SDK's screen locker type (com.netease.nrtc.sdk.toolbox.ScreenLocker),
// which an app may hand in with the device options; the code here only passes it on.
package com.netease.nrtc.sdk.toolbox;

public interface ScreenLocker {
}
