package com.tencent.turingfd.sdk.ams.au;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the SDK's binary format, which ByteInput reads: ints as 4 bytes, big-endian; strings as
 * their UTF-8 length, then their UTF-8 bytes.
 */
public class ByteOutput extends ByteArrayOutputStream {

    public ByteOutput(int size) {
        super(size);
    }

    public void writeInt(int value) {
        // write keeps only the low 8 bits, so each shift picks one byte, high byte first; 258 is
        // written as 00 00 01 02.
        write(value >>> 24);
        write(value >>> 16);
        write(value >>> 8);
        write(value);
    }

    public void writeString(String value) {
        // The prefix counts bytes, not chars: "é" takes a length of 2.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        write(bytes, 0, bytes.length);
    }
}
