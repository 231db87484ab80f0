package com.tencent.turingfd.sdk.ams.au;

/**
 * One point of a gesture; action is 1 for the first point, 2 for a move and 3 for the last.
 */
public class Norma {

    public int action;
    public float x;
    public float y;
    public float pressure;
    public float area;
}
