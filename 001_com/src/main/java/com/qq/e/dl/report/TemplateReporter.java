package com.qq.e.dl.report;

import com.qq.e.comm.plugin.util.GDTLogger;

/**
 * Reports template parses. The SDK's reporting service can't be had here, so the report is
 * written to the log.
 */
public class TemplateReporter {

    private static final String TAG = "TemplateReporter";

    public static void reportParse(long start, int code, String definition, String name) {
        GDTLogger.log(TAG, "parse " + name + " code " + code + " in " + (System.currentTimeMillis() - start)
                + " ms, " + (definition == null ? 0 : definition.length()) + " chars");
    }
}
