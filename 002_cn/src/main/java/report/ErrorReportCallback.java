package report;

import callback.HttpCallback;

import cn.landezo.wapsdk.WapManager;

import util.ErrorLogger;

/**
 * Callback of the SDK's reports to its server; a report that fails is only logged.
 */
public class ErrorReportCallback implements HttpCallback {
    private final WapManager manager;

    public ErrorReportCallback(WapManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(int errorType) {
        // ErrorLogger accepts a null context, so this works before appContext is set.
        ErrorLogger.log(manager.appContext, new Exception("report failed: " + errorType));
    }

    @Override
    public void onSuccess(String json) {
    }
}
