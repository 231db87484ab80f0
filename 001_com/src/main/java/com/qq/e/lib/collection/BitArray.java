package com.qq.e.lib.collection;

import java.util.BitSet;

/**
 * A fixed number of bits, each set or cleared, with a count of those set.
 */
public class BitArray {

    private final BitSet bits;
    /**
     * Kept apart because BitSet.size() gives the storage in whole words, so new BitSet(10).size()
     * is 64, not 10.
     */
    private final int size;

    public BitArray(int size) {
        this.size = size;
        bits = new BitSet(size);
    }

    public void set(int index, boolean value) {
        // An index past size grows the set without changing size(); a negative one throws.
        bits.set(index, value);
    }

    public int cardinality() {
        return bits.cardinality();
    }

    /** The number of bits it was made with. */
    public int size() {
        return size;
    }
}
