// Stand-in for the NetEase NRTC SDK's SEI builder (com.netease.nrtc.video2.packet.SeiPacket): the SEI
// message as hex, its type and size bytes followed by size bytes of the reserved value.
package com.netease.nrtc.video2.packet;

import com.netease.nrtc.util.HexUtils;

public class SeiPacket {
    public int payloadType;
    public int payloadSize;
    public int reserved;

    public String build() {
        byte[] sei = new byte[2 + payloadSize];
        sei[0] = (byte) payloadType;
        sei[1] = (byte) payloadSize;
        for (int i = 0; i < payloadSize; i++) {
            sei[2 + i] = (byte) reserved;
        }
        return HexUtils.toHexString(sei);
    }
}
