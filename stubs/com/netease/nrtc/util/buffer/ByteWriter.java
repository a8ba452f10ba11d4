// Stand-in for the NetEase NRTC SDK's byte buffer (com.netease.nrtc.util.buffer.ByteWriter): writes
// and reads numbers in network byte order (big-endian) at a shared position.
package com.netease.nrtc.util.buffer;

public class ByteWriter {
    public int position;
    private byte[] buffer;

    public ByteWriter() {
    }

    public ByteWriter(byte[] buffer) {
        wrap(buffer);
    }

    public void wrap(byte[] buffer) {
        this.buffer = buffer;
        position = 0;
    }

    public ByteWriter put(byte v) {
        buffer[position++] = v;
        return this;
    }

    public ByteWriter put(short v) {
        return put((byte) (v >> 8)).put((byte) v);
    }

    public ByteWriter put(int v) {
        return put((short) (v >> 16)).put((short) v);
    }

    public ByteWriter put(long v) {
        return put((int) (v >> 32)).put((int) v);
    }

    public ByteWriter put(byte[] src, int len) {
        System.arraycopy(src, 0, buffer, position, len);
        position += len;
        return this;
    }

    public byte readByte() {
        return buffer[position++];
    }

    public short readShort() {
        return (short) ((readByte() & 0xff) << 8 | (readByte() & 0xff));
    }

    public int readInt() {
        return (readShort() & 0xffff) << 16 | (readShort() & 0xffff);
    }

    public long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
    }

    public void readBytes(byte[] dst, int len) {
        System.arraycopy(buffer, position, dst, 0, len);
        position += len;
    }

    /** copies what was written so far into dst and returns its length */
    public int writeTo(byte[] dst) {
        System.arraycopy(buffer, 0, dst, 0, position);
        return position;
    }
}
