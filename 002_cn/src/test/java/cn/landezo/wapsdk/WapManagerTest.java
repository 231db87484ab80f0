package cn.landezo.wapsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import cn.landezo.wapsdk.bean.BeanParams;
import cn.landezo.wapsdk.listener.WapStatusListener;
import cn.landezo.wapsdk.network.base.utils.NetUtils;

import common.SdkUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WapManagerTest extends WapTestBase {
    /**
     * Built and set up per test instance, so the started-activity queue holds only this test's
     * intents.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Polls until the host has queued an activity start, then consumes it, so a later call sees
     * only the next start.
     */
    private Intent awaitStarted() throws InterruptedException {
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void initSendsDeviceInfoAndStoresSettings() throws Exception {
        answer("{\"code\":200,\"token\":\"tok\",\"reportBtn\":1,\"sslStrict\":1,\"illegalJump\":\"j\",\"whiteList\":[\"w\"],\"blackList\":[\"b\"]}");
        manager.initSDK(host, "app1", initListener);
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/api/init", url.encodedPath());
        // The info parameter is Base64 of a JSON device description; only the package name inside
        // it is checked.
        assertTrue(new String(Base64.decode(url.queryParameter("info"), Base64.DEFAULT)).contains("\"packageName\":\"cn.landezo.wapsdk\""));
        await(() -> !results.isEmpty());
        assertEquals(Arrays.asList("ok"), results);
        // reportBtn 1 and sslStrict 1 must come out as true, and the lists print in List.toString
        // form.
        assertEquals("tok true true j [w] [b]", manager.token + " " + manager.reportEnabled + " " + manager.sslStrict + " "
                + manager.illegalJump + " " + manager.getWhiteList() + " " + manager.getBlackList());
    }

    /** Only a failed connection (702) marks initFailed; the next open then inits again and runs. */
    @Test
    public void initErrorsAndRetry() throws Exception {
        // Three inits in a row: a 403 body reports its msg, HTTP 500 gives the request-error text,
        // and a shut server gives the connection failure.
        answer("{\"code\":403,\"msg\":\"bad app\"}");
        server.enqueue(new MockResponse().setResponseCode(500));
        for (int i = 1; i <= 3; i++) {
            if (i == 3) server.shutdown();
            manager.initSDK(host, "app1", initListener);
            int n = i;
            await(() -> results.size() == n);
            assertEquals(i == 3, manager.initFailed);
        }
        assertEquals(Arrays.asList("bad app", "SDK初始化失败: 网络请求出错", "SDK初始化失败: 请检查网络"), results);
        // Even after failed inits, initialized stays true while token stays null.
        assertTrue(manager.initialized && manager.token == null);
        // A shut MockWebServer cannot be started again, so a new one is made; startServer also
        // points wapsdk.server at its new port.
        server = new MockWebServer();
        startServer();
        // The open first runs init again, taking this answer, then requests the plan below.
        answer("{\"code\":200,\"token\":\"tok\"}");
        answer(plan("w1", ""));
        manager.openWebView(host, "u1", "w1", rewardListener);
        assertEquals(WapActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void openWebViewRequestsPlanAndStartsWapActivity() throws Exception {
        init("");
        answer(plan("w1", ",\"jsBridge\":1,\"flag\":1"));
        manager.openWebView(host, "u1", "w1", rewardListener);
        // The loading spinner hangs on the host's decor view while the plan request is pending.
        assertSame(host.getWindow().getDecorView(), SdkUtils.loadingView.getParent());
        RecordedRequest request = server.takeRequest();
        HttpUrl url = request.getRequestUrl();
        // The token travels as a header; the app, widget and user ids travel as query parameters.
        assertEquals("/api/plan tok app1 w1 u1", url.encodedPath() + " " + request.getHeader("token") + " "
                + url.queryParameter("appId") + " " + url.queryParameter("widgetId") + " " + url.queryParameter("userId"));
        Intent intent = awaitStarted();
        assertNull(SdkUtils.loadingView);
        // A second tap while the finished request still holds the guard shows no spinner.
        manager.openWebView(host, "u1", "w1", rewardListener);
        assertNull(SdkUtils.loadingView);
        BeanParams params = (BeanParams) intent.getSerializableExtra("beanParams");
        // handOutId 7 becomes distributionId "7"; jsBridge 1 and flag 1 become enableJs and
        // hasReceived.
        assertTrue("7".equals(params.getDistributionId()) && params.isEnableJs() && params.isHasReceived());
        WapActivity wap = Robolectric.buildActivity(WapActivity.class, intent).setup().get();
        assertEquals(server.url("/page/w1").toString(), shadowOf(wap.wapView.currentWebView).getLastLoadedUrl());
    }

    /** The first listed browser that opens the URL takes it, instead of WapActivity. */
    @Test
    public void browserHandoff() throws Exception {
        init("");
        // With checkActivities on, starting an intent that nothing resolves throws, so
        // "com.missing" fails and the next browser is tried.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        // Only com.browser is registered for ACTION_VIEW of the target URL.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(server.url("/page/w1").toString())).setPackage("com.browser"), browser);
        answer(plan("w1", ",\"browsers\":[\"com.missing\",\"com.browser\"]"));
        manager.openWebView(host, "u1", "w1", rewardListener);
        assertEquals("com.browser", awaitStarted().getPackage());
    }

    /** The first failure tells 603; the next one reports the error and opens the fallback page. */
    @Test
    public void failureRetriesThenFallsBack() throws Exception {
        init("");
        answer("{\"code\":500,\"msg\":\"busy\"}");
        manager.openWebView(host, "u1", "w1", rewardListener);
        await(() -> !results.isEmpty());
        assertEquals(Arrays.asList(603), results);
        // The second open runs only after 500 ms of main-looper time has passed.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        answer("{\"code\":500,\"msg\":\"busy\"}");
        // The second open's plan request gets the 500; this 200 answers the error report that
        // follows it.
        answer("{\"code\":200}");
        manager.openWebView(host, "u1", "w1", rewardListener);
        BeanParams params = (BeanParams) awaitStarted().getSerializableExtra("beanParams");
        assertEquals(NetUtils.getWebUrl(), params.getWebUrl());
        // The first two recorded requests are the failed plan requests; the third is the report,
        // carrying the failure msg.
        server.takeRequest();
        server.takeRequest();
        assertEquals("busy", server.takeRequest().getRequestUrl().queryParameter("msg"));
    }

    @Test
    public void emptyWidgetGives604AndOpenBeforeInit605() {
        // An empty widget id is rejected with 604 before init is checked; a valid id before init
        // gives 605.
        manager.openWebView(host, "u1", "", rewardListener);
        manager.openWebView(host, "u1", "w1", rewardListener);
        assertEquals(Arrays.asList(604, 605), results);
    }

    @Test
    public void openWidgetLoadsIntoWapViewOrTellsLoadError() throws Exception {
        init("");
        WapView wapView = new WapView(host, null, new WapStatusListener() {
            public void onTitleChanged(String title) { }
            public void loadDataError() { results.add("loadDataError"); }
        });
        // configure supplies the user id and reward listener that openWidget uses.
        manager.configure(host, "u1", rewardListener);
        answer(plan("w3", ""));
        manager.openWidget(host, "w3", wapView, 2);
        await(() -> wapView.currentWebView != null);
        assertEquals(server.url("/page/w3").toString(), shadowOf(wapView.currentWebView).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // A 500 on the second load reaches the WapView's status listener as loadDataError.
        server.enqueue(new MockResponse().setResponseCode(500));
        manager.openWidget(host, "w3", wapView, 2);
        await(() -> results.contains("loadDataError"));
    }

    @Test
    public void signatureUrlAndHeaders() {
        manager.channelId = "ch";
        // Copied into a HashMap because Map.of is immutable and addSignature adds timestamp and
        // sign to the map.
        Map<String, String> map = new HashMap<>(Map.of("b", "2", "a", "1", "empty", ""));
        NetUtils.addSignature(map);
        // The signed string sorts keys, drops empty values, adds deviceId from channelId plus
        // timestamp and version, e.g. "a=1&b=2&deviceId=ch&timestamp=…&version=20220427".
        assertEquals(NetUtils.getSign("a=1&b=2&deviceId=ch&timestamp=" + map.get("timestamp") + "&version=20220427"), map.get("sign"));

        // A URL that already has "?" gets "&"; values are form-encoded: space to "+", "/" to %2F,
        // 中 to its UTF-8 bytes %E4%B8%AD. An empty map leaves the URL unchanged.
        assertEquals("http://h/p?x=1&k=a+b%2F%E4%B8%AD", NetUtils.buildUrl("http://h/p?x=1", Map.of("k", "a b/中")));
        assertEquals("http://h/p", NetUtils.buildUrl("http://h/p", new HashMap<>()));

        Request.Builder builder = new Request.Builder().url("http://h/").header("old", "1");
        // addHeaders replaces all earlier headers and form-encodes each value.
        NetUtils.addHeaders(builder, Map.of("token", "a b/c"));
        Request request = builder.build();
        assertEquals("a+b%2Fc", request.header("token"));
        assertNull(request.header("old"));
    }
}
