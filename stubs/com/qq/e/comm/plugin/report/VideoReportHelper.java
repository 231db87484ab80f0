package com.qq.e.comm.plugin.report;

import com.qq.e.comm.plugin.nativeadunified.NativeUnifiedAdData;
import com.qq.e.comm.plugin.util.GDTLogger;

/**
 * Stand-in for the video play reporting, whose service can't be had here: each play event of an
 * ad is written to the SDK's log instead of being sent.
 */
public class VideoReportHelper {
    private static final String TAG = "VideoReport";
    private final NativeUnifiedAdData adData;

    private VideoReportHelper(NativeUnifiedAdData adData) {
        this.adData = adData;
    }

    /** The reporter of one ad's play events. */
    public static VideoReportHelper createReporter(NativeUnifiedAdData adData) {
        return new VideoReportHelper(adData);
    }

    /** One play event ("start", "pause", "complete", "error") at the given position in ms. */
    public void report(String event, int positionMs) {
        GDTLogger.log(TAG, event + " at " + positionMs + " ms, ad " + adData.getComponentKey());
    }
}
