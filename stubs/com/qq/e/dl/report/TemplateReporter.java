package com.qq.e.dl.report;

import com.qq.e.comm.plugin.util.GDTLogger;

/**
 * Stand-in for the SDK's reporting of template parses: the reporting service can't be had here,
 * so each report is written to the log through GDTLogger.
 */
public class TemplateReporter {

    private static final String TAG = "TemplateReporter";

    public static void reportParse(long start, int code, String definition, String name) {
        GDTLogger.log(TAG, "parse " + name + " code " + code + " in " + (System.currentTimeMillis() - start)
                + " ms, " + (definition == null ? 0 : definition.length()) + " chars");
    }
}
