/*
 * Decides whether mobile data is connected by calling getProfileConnectionState(1) on
 * telephonyManager and accepting only the value 2; with no manager the answer is false.
 */
package com.netease.nrtc.util.monitor;

import android.annotation.TargetApi;

@TargetApi(14)
public final class Api14NetworkMonitor extends DefaultNetworkMonitor {

    @Override
    public final boolean isMobileConnected() {
        if (telephonyManager != null) {
            int state = telephonyManager.getProfileConnectionState(1);
            return state == 2;
        } else {
            return false;
        }
    }
}
