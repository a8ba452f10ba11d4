/*
 * Describes iSAC codec setups at 16000 Hz, mono and 32000 bit/s. The constructor is private, so
 * instances come only from the two factories.
 */
package com.netease.nrtc.voice.codec;

import com.netease.nrtc.trace.OrcTrace;

public final class IsacCodec extends CodecInst {

    /**
     * ISAC Codec init
     */
    private IsacCodec(int sampleRate, int frameLength) {
        this.codecType = 6;
        this.sampleRate = 16000;
        this.channels = 1;
        this.bitRate = 32000;
        // Uses the argument rather than the fixed field: 30 ms gives 480 samples and 60 ms gives
        // 960. These match because both factories pass 16000.
        this.frameSamples = (short) (sampleRate * frameLength / 1000);
    }

    public static IsacCodec create30Ms16K() {
        OrcTrace.info("CodecISACInst", "createCodec30Ms16K");
        return new IsacCodec(16000, 30);
    }

    public static IsacCodec create60Ms16K() {
        OrcTrace.info("CodecISACInst", "createCodec60Ms16K");
        return new IsacCodec(16000, 60);
    }
}
