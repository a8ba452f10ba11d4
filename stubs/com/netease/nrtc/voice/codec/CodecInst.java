// Stand-in for the NetEase NRTC SDK's voice codec settings (com.netease.nrtc.voice.codec.CodecInst),
// the base of G711Codec and IsacCodec; RtcEngineImpl hands these to the voice engine.
package com.netease.nrtc.voice.codec;

public class CodecInst {
    /** 2 = G.711, 4 = Opus, 5 = type 5, 6 = iSAC */
    public int codecType;
    public int sampleRate;
    public int channels;
    public int bitRate;
    /** samples per packet */
    public int frameSamples;

    public CodecInst() {
    }
}
