// Stand-in for the NetEase NRTC SDK's Opus settings (com.netease.nrtc.voice.codec.CodecOpusInst).
package com.netease.nrtc.voice.codec;

import com.netease.nrtc.trace.OrcTrace;

public final class CodecOpusInst extends CodecInst {

    public CodecOpusInst(int sampleRate, int frameLength) {
        this.codecType = 4;
        this.sampleRate = sampleRate;
        this.channels = 1;
        this.bitRate = 20000;
        this.frameSamples = sampleRate * frameLength / 1000;
    }

    public static CodecOpusInst create40Ms() {
        OrcTrace.info("CodecOpusInst", "createCodec40Ms16K");
        return new CodecOpusInst(16000, 40);
    }

    public static CodecOpusInst create60Ms() {
        OrcTrace.info("CodecOpusInst", "createCodec60Ms16K");
        return new CodecOpusInst(16000, 60);
    }

    public static CodecOpusInst create100Ms() {
        OrcTrace.info("CodecOpusInst", "createCodec100Ms16K");
        return new CodecOpusInst(16000, 100);
    }
}
