/*
 * Reads ints and strings from a byte array in order, advancing a single cursor.
 */
package com.tencent.turingfd.sdk.ams.au;

import java.nio.charset.StandardCharsets;

/**
 * Reads what ByteOutput writes. Reading past the end throws.
 */
public class ByteInput {

    private final byte[] data;
    private int pos;

    public ByteInput(byte[] data) {
        this.data = data;
    }

    public int readInt() {
        // Big-endian: the bytes 00 00 01 02 read as 258.
        int value = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16
                | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
        pos += 4;
        return value;
    }

    public String readString() {
        int length = readInt();
        // The length prefix counts UTF-8 bytes, not characters.
        String value = new String(data, pos, length, StandardCharsets.UTF_8);
        pos += length;
        return value;
    }

    public boolean hasRemaining() {
        // True while any byte is left unread.
        return pos < data.length;
    }
}
