package cn.landezo.wapsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import cn.landezo.read.ReadItemView;
import cn.landezo.wapsdk.bean.BeanParams;
import cn.landezo.wapsdk.bean.StatisticState;
import cn.landezo.wapsdk.listener.WapStatusListener;
import cn.landezo.wapsdk.network.base.utils.NetUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import http.BaseRequest;
import http.HttpRequest;
import report.ErrorReportCallback;
import common.SdkUtils;

/**
 * The reading view: a stack of pages (ReadItemView), bottom first, of which the top one is shown
 * and current. Used full screen by WapActivity or embedded by the host (openWidget type 2).
 */
public class WapView extends FrameLayout {
    public Context context;
    public ReadItemView currentWebView;
    public List<ReadItemView> webViews = new ArrayList<>();
    public ViewGroup webContainer;
    public WapStatusListener statusListener;

    /** Loads the first page at once when beanParams is given. */
    public WapView(Context context, @Nullable BeanParams beanParams, @Nullable WapStatusListener statusListener) {
        super(context);
        this.context = context;
        this.statusListener = statusListener;
        webContainer = new FrameLayout(context);
        addView(webContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (beanParams != null) loadFirstPage(beanParams);
    }

    /** Replaces all pages with the page of beanParams and loads it. */
    public void loadFirstPage(BeanParams beanParams) {
        // The old pages go first, so the new page is the only one on the stack.
        destroyPages();
        WebView webView = createWebView(context, beanParams);
        // The cache is cleared before loadUrl, so the first load does not come from it.
        if (beanParams.isVisitClear()) {
            SdkUtils.clearCache(beanParams.getWebUrl());
        }
        webView.loadUrl(beanParams.getWebUrl());
    }

    /** A new page on top of the stack, made current; the caller loads it. */
    public ReadItemView createWebView(Context context, BeanParams beanParams) {
        // Only the top page counts time, so the page being covered is paused first.
        if (currentWebView != null) currentWebView.stopReading();
        ReadItemView page = new ReadItemView(context, beanParams, new WapViewListener(this) {
            @Override
            public void onTitleChanged(ReadItemView p, String title) {
                if (p == currentWebView && statusListener != null) statusListener.onTitleChanged(title);
            }

            @Override
            public void onReadFinished(ReadItemView p) {
                refreshCloseButton();
                // Pages of one distribution share its params: the reward is told once.
                if (!p.params.isHasReceived()) {
                    p.params.setHasReceived(true);
                    WapManager.getInstance().notifyResult(200);
                }
            }

            @Override
            public void onOpenWidget(String widgetId, int count) {
                WapManager.getInstance().requestPlan(WapView.this.context, widgetId, true, count, WapView.this, 0);
            }

            @Override
            public boolean onCreateWindow(ReadItemView p, Message resultMsg) {
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(createWebView(WapView.this.context, p.params));
                // Sending the message hands the new WebView back to the page that asked for a
                // window.
                resultMsg.sendToTarget();
                return true;
            }
        });
        // Pages are appended, so the last entry of webViews is always the top page.
        webViews.add(page);
        webContainer.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show(page);
        return page;
    }

    /** Makes page current: its reading time counts, its title and close button show. */
    private void show(ReadItemView page) {
        currentWebView = page;
        page.startReading();
        if (statusListener != null) {
            String title = page.getTitle();
            // Before a page has loaded its own title, the plan's titleText is shown instead.
            statusListener.onTitleChanged(TextUtils.isEmpty(title) ? page.params.getTitleText() : title);
        }
        refreshCloseButton();
    }

    private void refreshCloseButton() {
        // Only WapActivity has a close button, so an embedded view has nothing to update.
        if (context instanceof WapActivity && currentWebView != null) {
            ((WapActivity) context).updateCloseVisibility(currentWebView.getReadState());
        }
    }

    /** Takes page off the stack (sliding out when animate) and shows the page beneath. */
    public void closeWebView(ReadItemView page, boolean animate) {
        // Counting stops before removal, so no tick runs for a detached page.
        page.stopReading();
        webViews.remove(page);
        if (animate) {
            page.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right));
        }
        webContainer.removeView(page);
        page.destroy();
        // Closing a page beneath the top leaves the current page as it is.
        if (page == currentWebView) {
            currentWebView = null;
            // The page beneath resumes counting where it stopped; with none left, no page is
            // current.
            if (!webViews.isEmpty()) show(webViews.get(webViews.size() - 1));
        }
    }

    /** Back goes through the page's history first, then closes the page; false on the last page. */
    public boolean onBackPressed() {
        if (currentWebView == null) return false;
        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
            return true;
        }
        // The last page is never closed here; false leaves it to the host to finish the screen.
        if (webViews.size() > 1) {
            closeWebView(currentWebView, true);
            return true;
        }
        return false;
    }

    /** A dialog of report reasons; the chosen one is sent with the current page's StatisticState. */
    public void showReportDialog() {
        // The page is captured now, so the report names the page that was current when the dialog
        // opened, even if another page is on top when a reason is chosen.
        ReadItemView page = currentWebView;
        if (page == null) return;
        String[] reasons = context.getResources().getStringArray(R.array.wapsdk_report_reasons);
        new AlertDialog.Builder(context).setTitle(R.string.wapsdk_tip_off).setItems(reasons, (dialog, which) -> {
            // getUrl can be empty before any load, and then the plan's URL is reported.
            String url = TextUtils.isEmpty(page.getUrl()) ? page.params.getWebUrl() : page.getUrl();
            StatisticState state = new StatisticState(page.getReadState().id, url);
            BaseRequest request = new HttpRequest(NetUtils.getErrorUrl());
            request.params.put("distributionId", state.getDistributionId());
            request.params.put("url", state.getUrl());
            request.params.put("reason", reasons[which]);
            request.needToken = true;
            request.execute(new ErrorReportCallback(WapManager.getInstance()));
        }).show();
    }

    /** Tells the current page through JavaScript whether the widget it asked for opened. */
    public void notifyOpenResult(String widgetId, boolean success, int count) {
        if (currentWebView != null) {
            // JSONObject.quote turns the id into a quoted JavaScript string. The call is skipped
            // when the page defines no wapsdkOpenResult.
            currentWebView.evaluateJavascript("window.wapsdkOpenResult && wapsdkOpenResult("
                    + JSONObject.quote(widgetId) + "," + success + "," + count + ")", null);
        }
    }

    public void onPause() {
        if (currentWebView != null) {
            currentWebView.onPause();
            // Time spent paused does not count toward reading.
            currentWebView.stopReading();
        }
    }

    public void onResume() {
        if (currentWebView != null) {
            currentWebView.onResume();
            // For a finished task startReading does nothing, so resuming does not restart the
            // timer.
            currentWebView.startReading();
        }
    }

    /** Closing before a task that earns a reward is done tells the reward listener 610. */
    public void onDestroy() {
        for (ReadItemView page : webViews) {
            // Only one 610 is sent, and only if some page has neither finished nor belongs to a
            // distribution already rewarded.
            if (!page.getReadState().readFinished && !page.params.isHasReceived()) {
                WapManager.getInstance().notifyResult(610);
                break;
            }
        }
        // Runs after the check, since it empties webViews.
        destroyPages();
    }

    private void destroyPages() {
        for (ReadItemView page : webViews) {
            page.stopReading();
            webContainer.removeView(page);
            page.destroy();
        }
        // The list is cleared after the loop, because removing entries while iterating would
        // throw.
        webViews.clear();
        currentWebView = null;
    }
}
