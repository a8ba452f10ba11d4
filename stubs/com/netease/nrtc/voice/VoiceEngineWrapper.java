// Stand-in for the NetEase NRTC voice engine (com.netease.nrtc.voice.VoiceEngineWrapper, libnrtc_engine):
// an audio device and codec; here it records nothing and plays nothing. It keeps the send codec,
// mute, playout and per-peer channels it is given and counts the packets it receives.
package com.netease.nrtc.voice;

import android.content.Context;

import com.netease.nrtc.engine.ChannelCallbacks;
import com.netease.nrtc.rec.RecSink;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VoiceEngineWrapper implements RecSink {
    public Engine engine = new Engine();
    public DeviceConfig deviceConfig = new DeviceConfig();
    public SendMonitor sendMonitor;
    private final VoiceEventListener listener;
    int jitter;

    public VoiceEngineWrapper(Context context, VoiceEventListener listener, ChannelCallbacks callbacks) {
        this.listener = listener;
    }

    @Override
    public void release(long nativeRecEngine) {
        engine.recorder = nativeRecEngine;
    }

    public void createChannel(long uid) {
        synchronized (engine) {
            if (!engine.channels.containsKey(uid)) {
                engine.channels.put(uid, new long[2]);
            }
        }
    }

    public void startReceive(long uid) {
        synchronized (engine) {
            engine.receiving.add(uid);
        }
    }

    public void stopReceive(long uid) {
        synchronized (engine) {
            engine.receiving.remove(uid);
        }
    }

    public void deleteChannel(long uid) {
        synchronized (engine) {
            engine.channels.remove(uid);
            engine.receiving.remove(uid);
            engine.playing.remove(uid);
        }
    }

    public void stopChannelPlayout(long uid) {
        synchronized (engine) {
            engine.playing.remove(uid);
        }
    }

    public void setMute(boolean mute) {
        synchronized (engine) {
            engine.mute = mute;
        }
    }

    public void setJitter(int jitter) {
        this.jitter = jitter;
    }

    public static class DeviceConfig {
        public int recordDevice;
        public int playoutDevice;
        public int audioMode;
    }

    public class SendMonitor {
        private boolean running;

        public synchronized boolean isRunning() {
            return running;
        }

        public synchronized void start() {
            running = true;
        }

        public synchronized void stop() {
            running = false;
        }
    }

    public static class Engine {
        final Map<Long, long[]> channels = new HashMap<Long, long[]>();
        final Set<Long> receiving = new HashSet<Long>();
        final Set<Long> playing = new HashSet<Long>();
        private int refs;
        private boolean created;
        boolean mute;
        boolean sending;
        boolean playoutAll;
        long recorder;
        long sentPackets;
        int aecmMode;
        public int[] sendCodec;
        int[] manualMode;
        long sendRate;
        int packetSize;
        final Set<String> dumps = new HashSet<String>();

        public synchronized boolean acquireRef(boolean create) {
            if (!created && !create) {
                return false;
            }
            created = true;
            refs++;
            return true;
        }

        public synchronized void releaseRef() {
            if (refs > 0 && --refs == 0) {
                created = false;
            }
        }

        public synchronized int init(boolean aec, boolean ns, boolean agc, int recordDevice, int playoutDevice, int audioMode) {
            return created ? 0 : -1;
        }

        public synchronized int startSend() {
            if (sendCodec == null) {
                return -1;
            }
            sending = true;
            return 0;
        }

        public synchronized int stopSend() {
            sending = false;
            return 0;
        }

        public synchronized void startPlayout() {
            playoutAll = true;
            playing.addAll(receiving);
        }

        public synchronized void startPlayoutOnChannel(long uid) {
            playing.add(uid);
        }

        public synchronized void stopPlayout() {
            playoutAll = false;
            playing.clear();
        }

        public synchronized boolean playing(long uid) {
            return playing.contains(uid);
        }

        public synchronized void setSendCodec(int codecType, int sampleRate, int channels, int frameSamples, int bitrate) {
            sendCodec = new int[]{codecType, sampleRate, channels, frameSamples, bitrate};
            packetSize = frameSamples;
        }

        public synchronized void setEngineManualMode(int codecType, int sampleRate) {
            manualMode = new int[]{codecType, sampleRate};
        }

        /** {gap, out, freeze} of a peer's channel; false for an unknown peer */
        public synchronized boolean getReceiveChannelStatistics(long uid, int[] out) {
            long[] stat = channels.get(uid);
            if (stat == null) {
                return false;
            }
            out[0] = 0;
            out[1] = (int) stat[0];
            out[2] = 0;
            return true;
        }

        /** {recorded, received} packets */
        public synchronized boolean getSendChannelStatistics(int[] out) {
            long received = 0L;
            for (long[] stat : channels.values()) {
                received += stat[0];
            }
            out[0] = (int) sentPackets;
            out[1] = (int) received;
            return true;
        }

        public synchronized void setAecmMode(int mode) {
            aecmMode = mode;
        }

        public synchronized void setSendCodecRate(long rate) {
            sendRate = rate;
        }

        public synchronized void receivePacket(long uid, byte[] data, int offset, int size, long ssrc) {
            long[] stat = channels.get(uid);
            if (stat != null && receiving.contains(uid)) {
                stat[0]++;
                stat[1] += size;
            }
        }

        /** halves or doubles the samples per packet, within 10..120 ms at the codec's rate */
        public synchronized int adjustPacketSize(boolean decrease) {
            if (sendCodec == null) {
                return -1;
            }
            int min = sendCodec[1] / 100;
            int max = sendCodec[1] * 12 / 100;
            packetSize = Math.max(min, Math.min(max, decrease ? packetSize / 2 : packetSize * 2));
            return packetSize;
        }

        public synchronized boolean isMute() {
            return mute;
        }

        public synchronized void enableApmDump() {
            dumps.add("apm");
        }

        public synchronized void enableLocalReceive() {
            dumps.add("echo");
        }

        public synchronized void enableRecordDump() {
            dumps.add("record");
        }

        public synchronized void enableRenderDump() {
            dumps.add("render");
        }
    }
}
