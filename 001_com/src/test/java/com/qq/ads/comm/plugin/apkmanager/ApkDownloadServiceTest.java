/*
 * Tests the download service's binder interface under Robolectric. bind starts a fresh service,
 * registers its binder with the shadow application and binds to it as a client would, so each test
 * starts with an empty task list. remote wraps that binder so every call is marshalled through the
 * generated proxy and onTransact. session replays each interface call in a fixed order and
 * collects the answers, so one test can compare the local path and the proxied path answer for
 * answer. describe flattens a task's id, file name, state, progress, finished/total and version
 * into one string for equality checks.
 */
package com.qq.ads.comm.plugin.apkmanager;

import static com.qq.ads.comm.plugin.apkmanager.ApkDownloadService.STATE_CANCELED;
import static com.qq.ads.comm.plugin.apkmanager.ApkDownloadService.STATE_COMPLETED;
import static com.qq.ads.comm.plugin.apkmanager.ApkDownloadService.STATE_NONE;
import static com.qq.ads.comm.plugin.apkmanager.ApkDownloadService.STATE_PAUSED;
import static com.qq.ads.comm.plugin.apkmanager.ApkDownloadService.STATE_RUNNING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadServiceTest {

    private static final String A = "http://apps.example/a.apk";
    private static final String B = "http://apps.example/b.apk";

    /** Binds a new service as a client does and returns what asInterface makes of its binder. */
    private static DownloadService bind() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ApkDownloadService.class);
        // onBind is called directly on the created service, and the shadow application then hands
        // this binder to any bindService call for the intent.
        IBinder binder = Robolectric.buildService(ApkDownloadService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ApkDownloadService.class), binder);
        IBinder[] bound = new IBinder[1];
        assertTrue(app.bindService(intent, new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) { bound[0] = service; }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE));
        // The connection callback is posted to the main looper, so bound[0] stays null until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return DownloadService.Stub.asInterface(bound[0]);
    }

    /** A binder without the local interface, so asInterface gives a Stub.Proxy and calls go through onTransact. */
    private static DownloadService remote(DownloadService service) {
        IBinder stub = service.asBinder();
        // An anonymous Binder has no local interface attached, so asInterface cannot return the
        // stub. Each call is written to a Parcel, forwarded to the real stub's transact, and read
        // back from the reply.
        DownloadService proxy = DownloadService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        });
        assertFalse(proxy instanceof DownloadService.Stub);
        return proxy;
    }

    private static ApkDownloadTask task(String url, int versionCode) {
        ApkDownloadTask task = new ApkDownloadTask();
        task.url = url;
        task.versionCode = versionCode;
        return task;
    }

    /**
     * A null task maps to null so that a missing task can sit in the answer list. The URL prefix
     * is stripped to keep the expected strings short.
     */
    private static String describe(ApkDownloadTask t) {
        return t == null ? null : t.id + " " + t.url.replace("http://apps.example/", "") + " s" + t.state + " " + t.progress + "% "
                + t.finished + "/" + t.total + " v" + t.versionCode;
    }

    private static List<String> describe(List<ApkDownloadTask> tasks) {
        List<String> all = new ArrayList<>();
        for (ApkDownloadTask t : tasks) {
            all.add(describe(t));
        }
        return all;
    }

    /** Every call of the interface once, in a client's order; returns the answers. */
    private static List<Object> session(DownloadService s) throws RemoteException {
        ApkDownloadTask b = task(B, 3);
        List<Object> answers = new ArrayList<>(Arrays.asList(s.addTask(task(A, 7)), s.addTask(b),
                s.updateTaskField(1, "total", 200), s.updateProgress(1, STATE_RUNNING, 50),
                describe(s.getTaskById(1)), s.getTaskId(B), describe(s.getTask(B)), describe(s.getPendingTasks()),
                describe(s.getRunningTasks()), s.isDownloading(1), s.getStatus(A), s.queryState(A, 7)));
        // Only the local object changes here. The stored task keeps version 3, so the first
        // checkVersion(B, 4) answers false until updateTask sends the change.
        b.versionCode = 4;
        answers.addAll(Arrays.asList(s.checkVersion(B, 4), s.updateTask(b), s.checkVersion(B, 4),
                s.pauseTask(task(A, 7)), s.cancelTask(B), s.updateTaskField(1, "state", STATE_COMPLETED),
                s.isCompleted(1), s.deleteTask(task(B, 0)), describe(s.getAllTasks())));
        return answers;
    }

    @Test
    public void boundClientGetsSameAnswersDirectAndThroughProxy() throws RemoteException {
        DownloadService direct = bind();
        // The bound object is the stub itself, so direct calls skip marshalling.
        assertSame(direct, direct.asBinder());
        List<Object> answers = session(direct);
        // Trace: updateProgress(1, RUNNING, 50) on a total of 200 gives finished 50 and progress
        // 25, since 50 * 100 / 200 = 25. Task b stays pending in state 0 while a runs. deleteTask
        // removes b even though the task passed in has version 0, which leaves only a, now in
        // state 3.
        assertEquals(Arrays.asList(1, 2, true, true, "1 a.apk s1 25% 50/200 v7", 2, "2 b.apk s0 0% 0/0 v3",
                Arrays.asList("2 b.apk s0 0% 0/0 v3"), Arrays.asList("1 a.apk s1 25% 50/200 v7"), true, STATE_RUNNING,
                STATE_RUNNING, false, 2, true, true, true, true, true, true,
                Arrays.asList("1 a.apk s3 25% 50/200 v7")), answers);
        // A second, fresh service is driven through the proxy and must give the same answers. This
        // also checks that tasks and task lists survive parcelling.
        assertEquals(answers, session(remote(bind())));
    }

    @Test
    public void versionCheckMatchesExactVersionOfTheUrlsTask() throws RemoteException {
        DownloadService s = bind();
        s.addTask(task(A, 7));
        assertTrue(s.checkVersion(A, 7));
        assertFalse(s.checkVersion(A, 8));
        // A version that differs from the stored one, or a URL with no task, both give STATE_NONE.
        assertEquals(STATE_NONE, s.queryState(A, 6));
        assertEquals(STATE_NONE, s.queryState(B, 7));
    }

    @Test
    public void updateTaskFieldSetsTheNamedFieldOnly() throws RemoteException {
        DownloadService s = bind();
        int id = s.addTask(task(A, 7));
        assertTrue(s.updateTaskField(id, "state", STATE_PAUSED));
        assertTrue(s.updateTaskField(id, "progress", 40));
        assertTrue(s.updateTaskField(id, "total", 1000));
        assertTrue(s.updateTaskField(id, "versionCode", 9));
        // updateTaskField refuses "finished" and refuses an unknown id. Neither call touches the
        // task, as the final description shows with finished still 0.
        assertFalse(s.updateTaskField(id, "finished", 5));
        assertFalse(s.updateTaskField(id + 1, "state", STATE_RUNNING));
        assertEquals(id + " a.apk s2 40% 0/1000 v9", describe(s.getTaskById(id)));
    }

    @Test
    public void missingTasksAndRefusedChangesAnswerFailureThroughTheProxy() throws RemoteException {
        DownloadService s = remote(bind());
        // On an empty service every lookup answers its failure value: -1 for ids, STATE_NONE for
        // status, null for tasks and false for changes.
        assertEquals(-1, s.addTask(null));
        assertEquals(-1, s.updateTask(task(A, 7)));
        assertEquals(-1, s.getTaskId(A));
        assertEquals(STATE_NONE, s.getStatus(A));
        assertNull(s.getTask(A));
        assertNull(s.getTaskById(1));
        assertFalse(s.deleteTask(task(A, 7)));
        assertFalse(s.updateProgress(1, STATE_RUNNING, 10));

        int id = s.addTask(task(A, 7));
        // Adding a URL that is already queued returns the existing id instead of creating a task,
        // whatever the version.
        assertEquals(id, s.addTask(task(A, 8)));
        assertEquals(1, s.getAllTasks().size());
        assertTrue(s.updateProgress(id, STATE_RUNNING, 10));
        // With total still 0, the update is accepted but progress stays 0.
        assertEquals(0, s.getTaskById(id).progress);
        assertTrue(s.pauseTask(task(A, 7)));
        // Pausing a task that is already paused is refused.
        assertFalse(s.pauseTask(task(A, 7)));
        assertTrue(s.cancelTask(A));
        assertEquals(STATE_CANCELED, s.getStatus(A));
        // Cancelling is refused once a task is cancelled, and again after it is completed.
        assertFalse(s.cancelTask(A));
        s.updateTaskField(id, "state", STATE_COMPLETED);
        assertFalse(s.cancelTask(A));
    }
}
