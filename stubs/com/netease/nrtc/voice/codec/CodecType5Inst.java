// Stand-in for the NetEase NRTC SDK's type 5 voice codec settings (com.netease.nrtc.voice.codec.CodecType5Inst),
// 16 kHz with short (30 ms) or long (60 ms) packets.
package com.netease.nrtc.voice.codec;

import com.netease.nrtc.trace.OrcTrace;

public final class CodecType5Inst extends CodecInst {

    private CodecType5Inst(int sampleRate, int frameLength) {
        this.codecType = 5;
        this.sampleRate = sampleRate;
        this.channels = 1;
        this.bitRate = 24000;
        this.frameSamples = sampleRate * frameLength / 1000;
    }

    public static CodecType5Inst createShort() {
        OrcTrace.info("CodecType5Inst", "createCodec30Ms16K");
        return new CodecType5Inst(16000, 30);
    }

    public static CodecType5Inst createLong() {
        OrcTrace.info("CodecType5Inst", "createCodec60Ms16K");
        return new CodecType5Inst(16000, 60);
    }
}
