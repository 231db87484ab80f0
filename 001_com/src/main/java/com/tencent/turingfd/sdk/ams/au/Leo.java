package com.tencent.turingfd.sdk.ams.au;

import java.util.HashMap;
import java.util.Map;

/**
 * A config from the server: status, version, the time to live in seconds before the next fetch,
 * the flags Virgo merges, and headers. Stored in UrsaMinor's file as writeTo writes it.
 */
public class Leo {

    public int status;
    public int version;
    public int ttl;
    public Map<Integer, Integer> flags = new HashMap<>();
    public Map<String, String> headers = new HashMap<>();

    /**
     * The field order here is the file format, and readFrom reads it in the same order, so change
     * both together.
     */
    public void writeTo(ByteOutput out) {
        out.writeInt(status);
        out.writeInt(version);
        out.writeInt(ttl);
        out.writeInt(flags.size());
        for (Map.Entry<Integer, Integer> flag : flags.entrySet()) {
            out.writeInt(flag.getKey());
            out.writeInt(flag.getValue());
        }
        out.writeInt(headers.size());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            out.writeString(header.getKey());
            out.writeString(header.getValue());
        }
    }

    /**
     * Entries are added to the maps already present and are never cleared first, so read into a
     * new Leo.
     */
    public void readFrom(ByteInput in) {
        status = in.readInt();
        version = in.readInt();
        ttl = in.readInt();
        // Each map is preceded by its count; a zero or negative count reads no entries.
        for (int i = in.readInt(); i > 0; i--) {
            // Java evaluates arguments left to right, so the key is read before the value, as
            // writeTo wrote them.
            flags.put(in.readInt(), in.readInt());
        }
        for (int i = in.readInt(); i > 0; i--) {
            headers.put(in.readString(), in.readString());
        }
    }
}
