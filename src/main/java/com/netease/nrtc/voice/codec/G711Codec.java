/*
 * Describes a mono G.711 codec setup at 8000 Hz with bit rate -1.
 */
package com.netease.nrtc.voice.codec;

import com.netease.nrtc.trace.OrcTrace;

public final class G711Codec extends CodecInst {

    /**
     * G711 Codec init
     */
    public G711Codec(int sampleRate, int frameLength) {
        this.codecType = 2;
        this.sampleRate = 8000;
        this.channels = 1;
        this.bitRate = -1;
        // The sample rate is fixed at 8000 whatever sampleRate is passed. 60 ms gives 8000*60/1000
        // = 480 samples per frame.
        this.frameSamples = (short) (8000 * frameLength / 1000);
    }

    public static G711Codec create60Ms8K() {
        OrcTrace.info("CodecG711Inst", "createCodec60Ms8K");
        return new G711Codec(8000, 60);
    }
}
