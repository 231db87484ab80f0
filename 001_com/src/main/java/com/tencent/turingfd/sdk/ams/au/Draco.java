package com.tencent.turingfd.sdk.ams.au;

/**
 * One touch event of a watched window. The action numbers follow MotionEvent: 0 down, 1 up,
 * 2 move, 3 cancel.
 */
public class Draco {

    /** The tag (appId) the window is watched for. */
    public String tag;
    /**
     * Together with toolType, lets listeners tell which device and tool made the touch.
     */
    public int deviceId;
    public int toolType;
    public int action;
    public float x;
    public float y;
    public float pressure;
    /**
     * From MotionEvent.getSize, a normalised value, not pixels.
     */
    public float area;
}
