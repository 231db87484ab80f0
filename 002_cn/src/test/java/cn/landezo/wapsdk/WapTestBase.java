/*
 * Shared setup for WapSDK tests. Before each test a MockWebServer starts, its base URL goes into
 * the wapsdk.server system property, and a fresh WapManager is put into WapManager.InstanceHolder
 * so any code that reaches the singleton gets this one. Tests queue JSON replies with answer, call
 * init first when they need an initialized manager, and use await to run the main looper until the
 * listeners have written into results.
 */
package cn.landezo.wapsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.landezo.wapsdk.bean.BeanParams;
import cn.landezo.wapsdk.listener.WapInitListener;
import cn.landezo.wapsdk.listener.WapRewardListener;

import common.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** A fresh WapManager using a MockWebServer (via wapsdk.server); results holds what its listeners heard. */
public abstract class WapTestBase {
    protected MockWebServer server = new MockWebServer();
    protected WapManager manager = new WapManager();
    /**
     * The init listener adds "ok" or its error message, and the reward listener adds 200 or the
     * error code, so a test can check one flat list.
     */
    protected final List<Object> results = new ArrayList<>();
    protected final WapInitListener initListener = new WapInitListener() {
        public void onSuccess() { results.add("ok"); }
        public void onError(String msg) { results.add(msg); }
    };
    protected final WapRewardListener rewardListener = new WapRewardListener() {
        public void onSuccess() { results.add(200); }
        public void onError(int code, String msg) { results.add(code); }
    };

    @Before
    public void startServer() throws Exception {
        server.start();
        // Strips the slash that the mock server's root URL ends with, so the property holds only
        // scheme, host and port.
        System.setProperty("wapsdk.server", server.url("").toString().replaceAll("/$", ""));
        WapManager.InstanceHolder.instance = manager;
        SdkUtils.hideLoading();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Waits until OkHttp's answer has run on the main looper. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5 seconds, and idles the main looper
        // each round so callbacks posted there run. The assertion after the loop fails the test if
        // the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    protected void answer(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** Inits the SDK: token "tok", tip-off on, the given lists. */
    protected void init(String lists) throws Exception {
        answer("{\"code\":200,\"token\":\"tok\",\"reportBtn\":1,\"illegalJump\":\"https://x.test/stop\"" + lists + "}");
        manager.initSDK(RuntimeEnvironment.getApplication(), "app1", initListener);
        await(() -> manager.initialized);
        // Takes the init request off the server's record, so a later takeRequest in a test sees
        // that test's own request; clearing drops the "ok" from init.
        server.takeRequest();
        results.clear();
    }

    /**
     * The targetUrl points back at this mock server under /page/<widgetId>. The more string is
     * spliced inside data, so it must begin with a comma or be empty.
     */
    protected String plan(String widgetId, String more) {
        return "{\"code\":200,\"data\":{\"targetUrl\":\"" + server.url("/page/" + widgetId) + "\",\"readTime\":5,\"readNum\":1,"
                + "\"handOutId\":7" + more + "}}";
    }

    protected static BeanParams params(String id, int time, int piece, boolean js) {
        BeanParams p = new BeanParams();
        p.setDistributionId(id);
        p.setTime(time);
        p.setPiece(piece);
        p.setEnableJs(js);
        p.setCloseBtnStrategy(1);
        p.setWebUrl("https://x.test/" + id);
        return p;
    }
}
