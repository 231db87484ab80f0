package web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.landezo.read.ReadItemView;
import cn.landezo.wapsdk.WapManager;
import cn.landezo.wapsdk.bean.BeanParams;

import util.ErrorLogger;

/**
 * Sets up one page: its WebSettings and clients from the plan's BeanParams and from the init
 * settings kept by WapManager, and reports the page's events to a Listener.
 */
public class WebHelper {

    /** Events of a page. Every method has a default body, so a listener overrides only what it uses. */
    public interface Listener {
        /** The page's title arrived. */
        default void onTitleChanged(ReadItemView page, String title) {
        }

        /** The page's reading task is done. */
        default void onReadFinished(ReadItemView page) {
        }

        /** The page asked through the JS bridge for another widget. */
        default void onOpenWidget(String widgetId, int count) {
        }

        /** The page opens a new window; true when the listener took resultMsg. */
        default boolean onCreateWindow(ReadItemView page, Message resultMsg) {
            return false;
        }
    }

    /** The bridge a page calls as window.wapsdk when the plan enables it. */
    public static class JsBridge {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Listener listener;

        JsBridge(Listener listener) {
            this.listener = listener;
        }

        /** Opens another widget as a new page; count is handed back with the result. */
        @JavascriptInterface
        public void openWidget(String widgetId, int count) {
            handler.post(() -> listener.onOpenWidget(widgetId, count));
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public WebHelper(ReadItemView page, BeanParams params, Listener listener) {
        WebSettings settings = page.getSettings();
        settings.setJavaScriptEnabled(params.isEnableJs());
        // LOAD_NO_CACHE always fetches from the network. LOAD_DEFAULT uses cached pages while they
        // are valid.
        settings.setCacheMode(params.isUseCache() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        // With multiple windows on, window.open and target=_blank reach onCreateWindow below.
        settings.setSupportMultipleWindows(params.isNeedMultiWindow());
        // The bridge is added only when JS is on, because a page with JS off could not call it.
        if (params.isEnableJs()) {
            page.addJavascriptInterface(new JsBridge(listener), "wapsdk");
        }

        page.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                page.countPage(url);
                if (!TextUtils.isEmpty(params.getJs())) {
                    // The plan's script runs after every finished load, not only the first.
                    view.evaluateJavascript(params.getJs(), null);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // sslStrict is read at each error, so a change applies to the next one.
                if (WapManager.getInstance().sslStrict) handler.cancel();
                else handler.proceed();
            }
        });
        page.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onTitleChanged(page, title);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Returning false leaves the new window unopened. Returning true means the
                // listener must send resultMsg.
                return listener.onCreateWindow(page, resultMsg);
            }
        });
    }

    /**
     * A black-listed URL is not loaded; the init's illegalJump page is loaded instead when there is
     * one. http(s) URLs load in the page. Any other scheme opens another app, and only when a
     * white-list entry starts it.
     */
    private static boolean handleUrl(WebView view, String url) {
        WapManager manager = WapManager.getInstance();
        for (String black : manager.getBlackList()) {
            if (!TextUtils.isEmpty(black) && url.contains(black)) {
                if (!TextUtils.isEmpty(manager.illegalJump)) view.loadUrl(manager.illegalJump);
                // True stops the original load, even when there is no illegalJump page.
                return true;
            }
        }
        if (url.startsWith("http://") || url.startsWith("https://")) return false;
        for (String white : manager.getWhiteList()) {
            if (!TextUtils.isEmpty(white) && url.startsWith(white)) {
                try {
                    // The view's context may not be an activity, hence FLAG_ACTIVITY_NEW_TASK.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    ErrorLogger.log(view.getContext(), e);
                }
                break;
            }
        }
        // URLs that are not http(s) are always consumed, whether or not an app was started.
        return true;
    }
}
