package com.tencent.turingfd.sdk.ams.au;

/**
 * A config response: its code (negative: no new config; 1: an empty config) and, when bytes
 * follow the code, the config they hold.
 */
public class Lynx {

    public int code;
    public Leo response;

    public void read(ByteInput in) {
        code = in.readInt();
        // A bare code with no bytes after it leaves response null.
        if (in.hasRemaining()) {
            response = new Leo();
            response.readFrom(in);
        }
    }
}
