package com.qq.e.comm.plugin.gdtnativead.video.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.qq.e.comm.plugin.nativeadunified.NativeUnifiedAdData;
import com.qq.e.comm.plugin.util.ViewUtil;

import cn.landezo.wapsdk.R;

/**
 * The built-in end card: the ad's end-card page in a WebView with a close button. It is hidden
 * until show; a link followed in the page goes to the listener instead of loading.
 */
public class DefaultOverlayView extends FrameLayout implements OverlayView {
    /**
     * Read once, when the first show loads the end card.
     */
    private final NativeUnifiedAdData adData;
    private final WebView webView;
    private Listener listener;
    /**
     * Set on the first show, so later shows resume the page instead of reloading it.
     */
    private boolean loaded;

    public DefaultOverlayView(Context context, NativeUnifiedAdData adData) {
        super(context);
        this.adData = adData;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Every link the page follows goes to the listener. Returning true keeps the WebView
            // on the end card, so with no listener a link does nothing.
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (null != listener) {
                    listener.onClick(view, url);
                }
                return true;
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Button close = new Button(context);
        close.setText(R.string.gdt_overlay_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close hides the overlay itself; the listener is told only afterwards.
                setVisibility(GONE);
                if (null != listener) {
                    listener.onClose();
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        // Hidden until show, and nothing is loaded before then.
        setVisibility(GONE);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    /** Loads the end card on its first showing and lays it over the video. */
    @Override
    public void show() {
        if (!loaded) {
            loaded = true;
            webView.loadUrl(adData.getEndCardUrl());
        }
        // Also resumes a page that pause stopped.
        webView.onResume();
        setVisibility(VISIBLE);
        // Drawn above the parent's other children, such as the video.
        bringToFront();
    }

    /** Hides the end card and pauses its page. */
    @Override
    public void pause() {
        webView.onPause();
        setVisibility(GONE);
    }

    @Override
    public void destroy() {
        // Leaves its parent before the WebView is destroyed.
        ViewUtil.removeFromParent(this);
        webView.destroy();
    }
}
