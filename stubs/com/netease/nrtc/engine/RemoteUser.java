// Stand-in for the NetEase NRTC SDK's per-user record (com.netease.nrtc.engine.RemoteUser).
package com.netease.nrtc.engine;

import android.view.SurfaceView;

final class RemoteUser {
    long uid;
    SurfaceView renderView;
    int netVersion;

    RemoteUser() {
    }
}
