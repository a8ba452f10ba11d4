/*
 * Serializes a video frame into one of three packet layouts chosen by frame_type. It writes first
 * into a static scratch array that only grows and is reused by every call, then into stack_buffer
 * through ByteWriter.writeTo, whose return value becomes the result. Layouts 1 and 2 carry the
 * constant 24, narrowed dimensions, format, encoding, flags, one extra byte and the sequence
 * number. Layout 0 carries only the payload length, timestamp and un-narrowed dimensions, and an
 * unknown type returns -1 without writing.
 */
package com.netease.nrtc.video2.frame;

import com.netease.nrtc.util.buffer.ByteWriter;
import com.netease.nrtc.video2.VideoFrame2;

public final class FramePacker {
    /**
     * Starts at one byte and is replaced, never shrunk, whenever a packet needs more room than it
     * has.
     */
    private static byte[] packBuffer = new byte[1];

    public static int pack(VideoFrame2 videoFrame, byte [] stack_buffer, int frame_type) {
        int packetSize = 0;
        switch (frame_type) {
            case 1:
                // This size estimate only decides whether the scratch array must grow; writeTo's
                // returned count overwrites it.
                packetSize = videoFrame.dataLen + 24;
                if (packBuffer.length < packetSize) {
                    packBuffer = new byte[packetSize];
                }
                ByteWriter byteWriter1 = new ByteWriter(packBuffer);
                byteWriter1.put(24).put(videoFrame.timestamp);
                byteWriter1.put((short)videoFrame.width).put((short)videoFrame.height);
                byteWriter1.put((byte)videoFrame.format).put(videoFrame.encoding);
                // The trailing zero byte fills the slot that layout 2 uses for the rotation code.
                byteWriter1.put(videoFrame.flags).put((byte)0);
                byteWriter1.put(videoFrame.sequence);
                byteWriter1.put(videoFrame.data, videoFrame.dataLen);
                packetSize = byteWriter1.writeTo(stack_buffer);
                break;
            case 0:
                packetSize = videoFrame.dataLen + 20;
                if (packBuffer.length < packetSize) {
                    packBuffer = new byte[packetSize];
                }
                ByteWriter byteWriter2 = new ByteWriter(packBuffer);
                // Here the first field is the payload length rather than the constant 24, and
                // width and height are not narrowed to short.
                byteWriter2.put(videoFrame.dataLen).put(videoFrame.timestamp);
                byteWriter2.put(videoFrame.width).put(videoFrame.height);
                byteWriter2.put(videoFrame.data, videoFrame.dataLen);
                packetSize = byteWriter2.writeTo(stack_buffer);
                break;
            case 2:
                packetSize = videoFrame.dataLen + 24;
                if (packBuffer.length < packetSize) {
                    packBuffer = new byte[packetSize];
                }
                ByteWriter byteWriter3 = new ByteWriter(packBuffer);
                byteWriter3.put(24).put(videoFrame.timestamp);
                byteWriter3.put((short)videoFrame.width).put((short)videoFrame.height);
                byteWriter3.put((byte)videoFrame.format).put(videoFrame.encoding);
                byteWriter3.put(videoFrame.flags);
                int rotation = videoFrame.rotate;
                // rotation is stored as the number of quarter turns
                byte rotation_flags = 0;
                // For example, rotate 270 gives 3. Any other value than 90, 180 or 270, including
                // 0 or negative angles, gives 0.
                switch (rotation) {
                    case 90:
                        rotation_flags = 1;
                        break;
                    case 180:
                        rotation_flags = 2;
                        break;
                    case 270:
                        rotation_flags = 3;
                }
                byteWriter3.put(rotation_flags);
                byteWriter3.put(videoFrame.sequence);
                byteWriter3.put(videoFrame.data, videoFrame.dataLen);
                packetSize = byteWriter3.writeTo(stack_buffer);
                break;
            default:
                packetSize = -1;
                break;
        }

        return packetSize;
    }
}
