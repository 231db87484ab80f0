/*
 * Robolectric tests of WapActivity built on WapTestBase's helpers. start() launches the screen
 * with a BeanParams extra and keeps its first page, and a mock web server records the requests the
 * screen sends. The tests cover the title and the tip-off report, the order of back and close over
 * stacked pages, the timed reading task and the results it reports, the JS bridge that opens a
 * widget as a new page, and the black-list and white-list URL rules.
 */
package cn.landezo.wapsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import cn.landezo.read.ReadItemView;
import cn.landezo.wapsdk.bean.BeanParams;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import web.WebHelper;

@RunWith(RobolectricTestRunner.class)
public class WapActivityTest extends WapTestBase {
    private ActivityController<WapActivity> controller;
    private WapActivity activity;
    private ReadItemView first;

    private void start(BeanParams params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WapActivity.class).putExtra("beanParams", params);
        // setup() drives the activity through create, start and resume, so its pages exist when
        // the fields below are read.
        controller = Robolectric.buildActivity(WapActivity.class, intent).setup();
        activity = controller.get();
        // Each start() replaces first, so later asserts refer to the newest screen's first page.
        first = activity.wapView.currentWebView;
        manager.rewardListener = rewardListener;
    }

    @Test
    public void screenShowsTitleAndSendsTipOff() throws Exception {
        init("");
        start(params("d1", 5, 1, false));
        assertEquals(View.VISIBLE, activity.tipView.getVisibility());
        shadowOf(first).getWebChromeClient().onReceivedTitle(first, "Page title");
        assertEquals("Page title", activity.titleView.getText().toString());
        activity.tipView.performClick();
        // Picks the dialog item at position 1, and its reason must then appear in the report
        // request.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        HttpUrl url = request.getRequestUrl();
        // The fields are joined into one string so that a single failure shows all of them.
        assertEquals("/api/report d1 https://x.test/d1 虚假欺诈 tok", url.encodedPath() + " " + url.queryParameter("distributionId")
                + " " + url.queryParameter("url") + " " + url.queryParameter("reason") + " " + request.getHeader("token"));
    }

    /** Back goes through the page's history, then closes the top page, then the screen. */
    @Test
    public void backOrder() {
        start(params("d1", 5, 1, false));
        activity.wapView.createWebView(activity, params("d2", 5, 1, false));
        shadowOf(activity.wapView.currentWebView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.wapView.currentWebView).getGoBackInvocations());
        shadowOf(activity.wapView.currentWebView).setCanGoBack(false);
        activity.onBackPressed();
        // With no history left, the second back closes the d2 page instead of the screen.
        assertTrue(first == activity.wapView.currentWebView && !activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Close drops the top run of pages of one distribution, or the screen when no other is left. */
    @Test
    public void closeStack() {
        start(params("d1", 5, 1, false));
        activity.wapView.createWebView(activity, params("d2", 5, 1, false));
        // The two d2 pages form the top run of one distribution, so a single close drops both.
        activity.wapView.createWebView(activity, params("d2", 5, 1, false));
        activity.closeView.performClick();
        assertEquals(Arrays.asList(first), activity.wapView.webViews);
        // Only the first page's view stays in the container.
        assertTrue(first == activity.wapView.currentWebView && activity.wapView.webContainer.getChildCount() == 1);
        activity.closeView.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readingTaskShowsCloseAndRewards() {
        start(params("d1", 2, 1, false));
        assertEquals(View.GONE, activity.closeView.getVisibility());
        // onPageFinished calls countPage, which starts the reading count for this page.
        shadowOf(first).getWebViewClient().onPageFinished(first, "https://x.test/d1");
        // With a second argument of 2, the page is not finished after 1 s and is finished after 2
        // s; the close button then appears and 200 is reported.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(first.getReadState().readFinished);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(first.getReadState().readFinished);
        assertEquals(View.VISIBLE, activity.closeView.getVisibility());
        assertEquals(Arrays.asList(200), results);
    }

    /** A received reward is not told again; closing before a rewarded task is done gives 610. */
    @Test
    public void hasReceivedAndEarlyClose() {
        BeanParams received = params("d1", 1, 0, false);
        received.setHasReceived(true);
        start(received);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(first.getReadState().readFinished);
        // Destroying the screen after the received reward finished adds nothing to results.
        controller.pause().stop().destroy();
        start(params("d2", 5, 0, false));
        // d2 is destroyed before its 5 s run out, which gives the only result, 610.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList(610), results);
    }

    @Test
    public void jsBridgeOpensWidgetAsNewPage() throws Exception {
        init("");
        manager.configure(RuntimeEnvironment.getApplication(), "u1", rewardListener);
        start(params("d1", 5, 1, true));
        // The plan reply for w2 is queued before the bridge call that requests it.
        answer(plan("w2", ""));
        ((WebHelper.JsBridge) shadowOf(first).getJavascriptInterface("wapsdk")).openWidget("w2", 3);
        // The widget request goes over OkHttp's threads, so the test waits until the second page
        // exists.
        await(() -> activity.wapView.webViews.size() == 2);
        assertEquals("w2", server.takeRequest().getRequestUrl().queryParameter("widgetId"));
        assertEquals(server.url("/page/w2").toString(), shadowOf(activity.wapView.currentWebView).getLastLoadedUrl());
        // The open result goes back to the page that called the bridge, with count 3.
        assertTrue(shadowOf(first).getLastEvaluatedJavascript().contains("wapsdkOpenResult(\"w2\",true,3)"));
        start(params("d3", 5, 1, false));
        // With the fourth argument false, the new screen's first page has no wapsdk interface.
        assertNull(shadowOf(first).getJavascriptInterface("wapsdk"));
    }

    /** Black-listed URLs load illegalJump; other schemes open an app only when white-listed (other:// starts none). */
    @Test
    public void urlRules() throws Exception {
        init(",\"whiteList\":[\"weixin://\"],\"blackList\":[\"bad.test\"]");
        start(params("d1", 5, 1, false));
        WebViewClient client = shadowOf(first).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(first, "https://ok.test/"));
        assertTrue(client.shouldOverrideUrlLoading(first, "https://bad.test/"));
        // The black-listed URL is replaced by the illegalJump page from the init reply.
        assertEquals("https://x.test/stop", shadowOf(first).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(first, "other://x"));
        assertTrue(client.shouldOverrideUrlLoading(first, "weixin://pay"));
        assertEquals("weixin://pay", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
