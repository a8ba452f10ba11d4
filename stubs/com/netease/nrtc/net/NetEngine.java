// Stand-in for the NetEase NRTC native transport (com.netease.nrtc.net.NetEngine, libnrtc_network):
// no media server here. connect() marks the engine connected and reports the join (code 200) on the
// main thread once connect has returned; queryTrafficStat(), the last call of a leave, disconnects,
// reports the leave and hands back the bytes Netlib counted.
package com.netease.nrtc.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public class NetEngine {
    /** 1 = connected */
    public AtomicInteger state = new AtomicInteger(0);
    private final NetEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped = true;
    private net_config config;
    private int mode;

    public NetEngine(NetEventListener listener) {
        this.listener = listener;
    }

    public boolean init() {
        return listener != null;
    }

    public synchronized boolean connect(net_config cfg) {
        if (!stopped || cfg == null || cfg.turnip == null || cfg.turnip.length() == 0) {
            return false;
        }
        config = cfg;
        mode = cfg.voip_mode;
        Netlib.reset(cfg.net_type);
        stopped = false;
        state.set(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state.get() == 1) {
                    auth_result result = new auth_result();
                    result.code = 200;
                    listener.onConnectedServer(result);
                }
            }
        });
        return true;
    }

    public void refresh() {
        if (state.get() == 1) {
            Netlib.setNetType(config.net_type);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isStopped() {
        return stopped;
    }

    public synchronized long[] queryTrafficStat(int freeze, int gap, int out) {
        if (stopped) {
            return null;
        }
        state.set(0);
        stopped = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSelfLeave();
            }
        });
        return new long[]{Netlib.rxBytes, Netlib.txBytes};
    }

    public interface NetEventListener {
        void onConnectedServer(auth_result result);

        void onDisconnectServer();

        void onCallEstablished(rtc_parameter param);

        void onUserJoin(long uid, user_info info);

        void onUserLeave(long uid, int reason);

        void onSelfLeave();

        void onPeerDisconnected();

        void onPeerNetTypeChange(int netType);

        void onNetChange(long uid, int level);

        void onProtocolIncompatible(int version);

        void onP2PState(int state);

        void onNotifyReceived(byte[] data, long uid);

        void onAudioPacket(byte[] data, long uid, int ssrc, int size);

        void onVideoFrame(byte[] data, long uid, int ssrc, int size);

        int setVoiceBitrate(int bitrate);

        int setVideoBitrate(int bitrate);

        int setVoicePacketSize(int size);
    }
}
