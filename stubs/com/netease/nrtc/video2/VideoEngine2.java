// Stand-in for the NetEase NRTC video engine (com.netease.nrtc.video2.VideoEngine2, libnrtc_engine).
// The local side is the in-tree VideoSender; the remote side (decoding and drawing the peers' video,
// native in the SDK) is a plain stand-in that unpacks each received packet and counts the frames.
package com.netease.nrtc.video2;

import android.content.Context;
import android.view.SurfaceView;

import com.netease.nrtc.engine.ChannelCallbacks;
import com.netease.nrtc.engine.EngineUtil;
import com.netease.nrtc.rec.RecSink;
import com.netease.nrtc.video2.sender.SenderBase;
import com.netease.nrtc.video2.sender.VideoSender;

import java.util.HashMap;
import java.util.Map;

public class VideoEngine2 implements RecSink {
    public SenderBase engine;
    public Renderer renderer;
    public long localUid;

    public VideoEngine2(Context context, SenderListener listener, ChannelCallbacks callbacks) {
        engine = new VideoSender(context, listener, listener);
        renderer = new Renderer(listener, callbacks);
    }

    @Override
    public void release(long nativeRecEngine) {
        engine.setRecTransport(nativeRecEngine);
    }

    public void setDecoderProtocol(long uid, int version) {
        if (uid != localUid) {
            renderer.channel(uid).protocol = version;
        }
    }

    public void setCodec(long uid, int codec) {
        if (uid == localUid) {
            engine.setCodecType(codec);
        } else {
            renderer.channel(uid).codec = codec;
        }
    }

    public void setProtocolVersion(long uid, int version) {
        if (uid == localUid) {
            engine.onProtocolVersionSet(version);
        } else {
            renderer.channel(uid).protocol = version;
        }
    }

    public void setRenderView(long uid, SurfaceView view) {
        if (uid == localUid) {
            engine.setRenderView(view);
        } else {
            renderer.channel(uid).view = view;
        }
    }

    public void startReceive(long uid) {
        renderer.channel(uid).receiving = true;
    }

    public void startRender(long uid) {
        if (uid == localUid) {
            engine.setRenderingEnabled(true);
        } else {
            renderer.channel(uid).rendering = true;
        }
    }

    public void stopRender(long uid) {
        if (uid == localUid) {
            engine.setRenderingEnabled(false);
        } else if (renderer.channels.containsKey(uid)) {
            renderer.channel(uid).rendering = false;
        }
    }

    public void stopReceive(long uid) {
        if (renderer.channels.containsKey(uid)) {
            renderer.channel(uid).receiving = false;
        }
    }

    public void deleteChannel(long uid) {
        renderer.channels.remove(uid);
    }

    public void mute() {
        engine.setSendingEnabled(false);
    }

    public void unmute() {
        engine.setSendingEnabled(true);
    }

    public void setAutoCrop(boolean enable) {
        engine.setAutoCrop(enable);
    }

    public void setAutoRotate(boolean enable) {
        renderer.autoRotate = enable;
    }

    static final class Channel {
        int protocol;
        int codec;
        SurfaceView view;
        boolean receiving;
        boolean rendering;
        long frames;
        VideoFrame2 frame = new VideoFrame2();
    }

    public static final class Renderer {
        final Map<Long, Channel> channels = new HashMap<Long, Channel>();
        private final SenderListener listener;
        private final ChannelCallbacks callbacks;
        private int rotation;
        boolean autoRotate = true;

        Renderer(SenderListener listener, ChannelCallbacks callbacks) {
            this.listener = listener;
            this.callbacks = callbacks;
        }

        synchronized Channel channel(long uid) {
            Channel c = channels.get(uid);
            if (c == null) {
                c = new Channel();
                channels.put(uid, c);
            }
            return c;
        }

        /** the display rotation the peers' video is turned by, when auto rotation is on */
        public synchronized void setRotation(int degrees) {
            rotation = autoRotate ? degrees : 0;
        }

        /** unpacks a received video packet; the first frame of a peer is reported, and a key frame asked for */
        public synchronized void deliverFrame(long uid, int ssrc, byte[] data, int size) {
            Channel c = channels.get(uid);
            if (c == null || !c.receiving) {
                return;
            }
            if (c.frame.data == null || c.frame.data.length < size) {
                c.frame.data = new byte[size];
            }
            int read = c.protocol >= 1 ? EngineUtil.unpackVideoPacketVer2(data, size, c.frame)
                    : EngineUtil.unpackVideoPacketSimple(data, size, c.frame);
            if (read < 0) {
                callbacks.requestRemoteKeyFrame(uid);
                return;
            }
            if (c.frames++ == 0 && c.rendering) {
                listener.onFirstVideoFrame(uid);
            }
        }

        public synchronized boolean isRendering(long uid) {
            Channel c = channels.get(uid);
            return c != null && c.rendering;
        }

        public synchronized boolean takeSnapshot(long uid) {
            return false;
        }

        public synchronized void dispose() {
            channels.clear();
        }
    }
}
