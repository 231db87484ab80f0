package com.tencent.turingfd.sdk.ams.au;

import java.util.List;

/**
 * One captured gesture: when it started, how long it took in ms, and its sampled points.
 */
public class Lyra {

    public int duration;
    public long startTime;
    public List<Norma> points;
}
