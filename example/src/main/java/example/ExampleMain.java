/*
 * Runs the example host inside Robolectric through JUnit. main starts the local WapSDK server,
 * writes a config file with flag 6 set, and points system properties at both. It then runs the run
 * test and exits with 0 or 1. run wires the voice-read service's binder, builds ExampleActivity,
 * and waits until WapSDK has asked for a new activity. It then taps the MediaView's centre through
 * the window, opens the requested WapActivity, and prints the TemplateReporter log lines.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Window;

import cn.landezo.wapsdk.WapActivity;

import com.meltara.speech.voicereadsdk.component.remote.VoiceReadRemoteService;
import com.sun.net.httpserver.HttpServer;
import com.tencent.turingfd.sdk.ams.au.ByteOutput;
import com.tencent.turingfd.sdk.ams.au.Leo;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import wapserver.WapServer;

/**
 * Runs the example host under Robolectric: main starts the WapSDK's server stand-in and writes the
 * config stand-in's answer (flag 6 on); run() builds ExampleActivity, taps the ad through its
 * window and starts the WapActivity that the WapSDK asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    public static void main(String[] args) throws Exception {
        // Port 0 lets the system pick a free port; baseUrl then gives the address the SDK reads
        // from wapsdk.server.
        HttpServer server = WapServer.start(0);
        System.setProperty("wapsdk.server", WapServer.baseUrl(server));
        File config = File.createTempFile("ams-au-config", null);
        config.deleteOnExit();
        // The file holds an int 0 followed by a Leo record with ttl 60 and flag 6 set to 1. Its
        // path goes into ams.au.config.file, the property the config bridge reads its answer from.
        ByteOutput out = new ByteOutput(64);
        out.writeInt(0);
        Leo leo = new Leo();
        leo.ttl = 60;
        leo.flags.put(6, 1);
        leo.writeTo(out);
        Files.write(config.toPath(), out.toByteArray());
        System.setProperty("ams.au.config.file", config.getPath());

        // JUnitCore runs the test under RobolectricTestRunner, since the Android environment
        // exists only inside a test. Failures print their traces, the server stops, and the exit
        // code is 0 on success and 1 otherwise.
        Result result = new JUnitCore().run(ExampleMain.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop(0);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Idles the main looper until done holds (OkHttp answers on its own threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Like the tests' await it gives up after about 5 seconds, but it asserts nothing and just
        // returns.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger on the touch screen, dispatched to the window. */
    private static void touch(Window window, int action, float x, float y) {
        // Builds a one-pointer event with a finger tool type and a touchscreen source. It is sent
        // to the decor view, so it passes through the whole window's view tree rather than one
        // view.
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = x;
        at.y = y;
        at.pressure = 0.5f;
        window.getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1,
                new MotionEvent.PointerProperties[] {finger}, new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 1, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void run() throws Exception {
        // Robolectric starts no bound service: hand bindService the voice-read service's binder
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceReadRemoteService.class),
                Robolectric.setupService(VoiceReadRemoteService.class).onBind(null));

        // setup carries the activity through create, start and resume. The wait ends once WapSDK
        // init has succeeded and openWebView has started an activity; peek leaves that intent in
        // place.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        int[] at = new int[2];
        activity.mediaView.getLocationInWindow(at);
        // The tap point is the view's centre in window coordinates; for example, a view at (0, 0)
        // that is 480 by 400 is tapped at (240, 200).
        float x = at[0] + activity.mediaView.getWidth() / 2f, y = at[1] + activity.mediaView.getHeight() / 2f;
        touch(activity.getWindow(), MotionEvent.ACTION_DOWN, x, y);
        touch(activity.getWindow(), MotionEvent.ACTION_UP, x, y);
        // Runs whatever the tap posted to the main looper, such as click handling.
        shadowOf(Looper.getMainLooper()).idle();

        // Takes the oldest started intent not yet consumed, which is the one the wait saw, and
        // builds that activity if there is one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null) {
            WapActivity wap = Robolectric.buildActivity(WapActivity.class, intent).setup().get();
            System.out.println("WapActivity loaded " + shadowOf(wap.wapView.currentWebView).getLastLoadedUrl());
        }
        // What the template reporting stand-in wrote to the SDK's log
        ShadowLog.getLogs().stream().filter(log -> log.tag.equals("TemplateReporter"))
                .forEach(log -> System.out.println("log " + log.tag + ": " + log.msg));
        System.out.println("example done");
    }
}
