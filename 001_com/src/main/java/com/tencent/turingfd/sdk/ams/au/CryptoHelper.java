package com.tencent.turingfd.sdk.ams.au;

/**
 * The transport encoding of config responses: the bytes XORed with a keystream that the kind and
 * the two keys seed, so the same call encodes and decodes.
 */
public final class CryptoHelper {

    /**
     * Stateless, so one shared instance serves all calls.
     */
    public static final CryptoHelper codec = new CryptoHelper();

    /** What transform gives back. */
    public static final class Result {

        public final byte[] data;

        Result(byte[] data) {
            this.data = data;
        }
    }

    /** The listener is handed along with the response; ConfigListener has nothing to call. */
    public Result transform(int kind, byte[] input, int key1, int key2, ConfigListener listener) {
        // key1 fills the high 32 bits and key2 the low 32 bits. key2 is masked so a negative value
        // does not set the high bits: key1 1 and key2 -1 give 0x00000001FFFFFFFF before kind is
        // XORed in.
        long state = ((long) key1 << 32 | (key2 & 0xffffffffL)) ^ kind;
        byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            // The state advances before each byte, so the first byte already uses a stepped state.
            // Only the top 8 bits are used.
            state = state * 6364136223846793005L + 1442695040888963407L;
            // XOR reverses itself, so calling again with the same kind and keys gives the input
            // back. Empty input gives an empty result.
            output[i] = (byte) (input[i] ^ (state >>> 56));
        }
        return new Result(output);
    }
}
