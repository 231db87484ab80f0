/*
 * Tests the link between the host process and VoiceReadRemoteService. Each binder is wrapped so
 * that queryLocalInterface returns null, which makes every AIDL call marshal through a Parcel. The
 * first test syncs host data and the host listener over a bound connection and rebinds after a
 * disconnect. The second registers a host listener by hand, forwards each callback, then
 * unregisters it. The third fakes the process name, then checks that init and sync bind only from
 * the main process.
 */
package com.meltara.speech.voicereadsdk.component.remote;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.meltara.speech.aidl.IVoiceAdRemoteService;
import com.meltara.speech.voicereadsdk.bean.AdReward;
import com.meltara.speech.voicereadsdk.bean.AdSlot;
import com.meltara.speech.voicereadsdk.bean.ReportDependData;
import com.meltara.speech.voicereadsdk.bean.VoiceConfig;
import com.meltara.speech.voicereadsdk.entrance.SpeechVoiceManager;
import com.meltara.speech.voicereadsdk.entrance.VoiceAdListener;
import com.meltara.speech.voicereadsdk.entrance.VoiceAdRemoteListener;

import globaldata.GlobalDataHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.ProcessUtils;

/**
 * The host syncing to the remote service and the remote process calling the host back; every
 * binder here hides its local interface, so calls go through the Proxy and a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceReadRemoteKernelTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final VoiceReadRemoteKernel kernel = VoiceReadRemoteKernel.getInstance();

    /** The host app's listener: records each call and grants 15 coins. */
    static class HostListener implements VoiceAdListener {
        final List<String> calls = new ArrayList<>();

        public void onAdShow() { calls.add("show"); }
        public void onAdClose() { calls.add("close"); }
        public void onAdError(int code) { calls.add("error " + code); }
        public AdReward getRewardInfo(float presentPrice, AdReward adReward, int taskId, boolean isForce) {
            calls.add("reward " + presentPrice + " " + adReward.getRewardName() + " " + adReward.getRewardAmount() + " " + taskId + " " + isForce);
            return new AdReward("coins", 15f);
        }
        public void onRewardVerify(String adId, float presentPrice, int skipType, boolean isComplete) {
            calls.add("verify " + adId + " " + presentPrice + " " + skipType + " " + isComplete);
        }
    }

    /**
     * A dynamic proxy over IBinder returns null for queryLocalInterface and passes every other
     * call to the real binder. Stub.asInterface therefore falls back to its Proxy class, as it
     * does across processes.
     */
    private static IBinder acrossProcesses(IBinder binder) {
        return (IBinder) java.lang.reflect.Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[]{IBinder.class},
                (proxy, method, args) -> method.getName().equals("queryLocalInterface") ? null : method.invoke(binder, args));
    }

    private IBinder serviceBinder() {
        // Robolectric creates the service and runs its lifecycle; onBind gives its binder, which
        // is then wrapped as above.
        return acrossProcesses(Robolectric.setupService(VoiceReadRemoteService.class).onBind(null));
    }

    /**
     * Sets the shadow ActivityManager's process list to one entry with this pid, so a lookup of
     * the current process name returns processName.
     */
    private void runIn(String processName) {
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null)));
    }

    @Test
    public void syncBindsServiceAndHandsHostDataAndListenerToRemoteSide() {
        ComponentName name = new ComponentName(app, VoiceReadRemoteService.class);
        // Robolectric's bindService hands this binder to any connection for this component.
        shadowOf(app).setComponentNameAndServiceForBindService(name, serviceBinder());
        HostListener host = new HostListener();
        SpeechVoiceManager manager = SpeechVoiceManager.getVoiceManager();
        manager.setVoiceAdListener(host);
        AdSlot adSlot = new AdSlot("slot-1", "user-1");
        manager.setAdSlot(adSlot);
        manager.setVoiceConfig(new VoiceConfig("app-1", "key-1"));
        GlobalDataHolder.ReportHolder.INSTANCE.reportDependData = new ReportDependData("device-1", "channel-1");

        kernel.ensureSyncRemoteData(app);
        // The binding's onServiceConnected is posted to the main looper, so the looper must idle
        // before the remote side has the data.
        shadowOf(getMainLooper()).idle();

        // The remote side stored copies read back from the Parcel.
        assertNotSame(adSlot, manager.getAdSlot());
        assertEquals("slot-1 user-1", manager.getAdSlot().getSlotId() + " " + manager.getAdSlot().getUserId());
        assertEquals("app-1 key-1", manager.getVoiceConfig().getAppId() + " " + manager.getVoiceConfig().getAppKey());
        ReportDependData report = GlobalDataHolder.ReportHolder.INSTANCE.reportDependData;
        assertEquals("device-1 channel-1", report.getDeviceId() + " " + report.getChannel());
        // The host listener was handed over during the sync, so an error raised on the remote side
        // reaches host.calls.
        kernel.remoteTransformLocalListener().onAdError(3);
        assertEquals(Collections.singletonList("error 3"), host.calls);

        // A dropped connection makes the next sync bind again.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(name);
        kernel.ensureSyncRemoteData(app);
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void remoteListenerForwardsEachCallToHostUntilUnregistered() throws RemoteException {
        HostListener host = new HostListener();
        IVoiceAdRemoteService service = IVoiceAdRemoteService.Stub.asInterface(serviceBinder());
        VoiceAdRemoteListener hostBinder = VoiceAdRemoteListener.Stub.asInterface(
                acrossProcesses(new VoiceReadRemoteKernel.RemoteListenerProxy(host)));
        // Registers the host listener directly, without the sync, so this test covers only
        // forwarding.
        service.registerListener(hostBinder);

        VoiceAdListener remote = kernel.remoteTransformLocalListener();
        remote.onAdShow();
        remote.onAdClose();
        remote.onAdError(5);
        // All arguments cross to the host, and its return value crosses back: 1.5, gold 2.0, 7 and
        // true arrive, and coins 15.0 is returned.
        AdReward granted = remote.getRewardInfo(1.5f, new AdReward("gold", 2f), 7, true);
        remote.onRewardVerify("ad-1", 1.5f, 2, false);
        assertEquals(Arrays.asList("show", "close", "error 5", "reward 1.5 gold 2.0 7 true", "verify ad-1 1.5 2 false"), host.calls);
        assertEquals("coins 15.0", granted.getRewardName() + " " + granted.getRewardAmount());

        // Once unregistered, calls reach no host. onAdShow is dropped, getRewardInfo gives null
        // (so its null AdReward is never read), and the count stays at 5.
        service.unregisterListener(hostBinder);
        remote.onAdShow();
        assertNull(remote.getRewardInfo(1f, null, 1, false));
        assertEquals(5, host.calls.size());
    }

    @Test
    public void onlyTheHostProcessBinds() {
        // A name with the ":voiceRead" suffix counts as remote. Neither it nor ":filedownloader"
        // leads to any binding.
        runIn(app.getPackageName() + ":voiceRead");
        assertTrue(ProcessUtils.isRemoteProcess(app));
        kernel.ensureRemoteInit(app);
        kernel.ensureSyncRemoteData(app);
        runIn(app.getPackageName() + ":filedownloader");
        kernel.ensureRemoteInit(app);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        runIn(app.getPackageName());
        assertFalse(ProcessUtils.isRemoteProcess(app));
        // From the package's own process name, init binds exactly once.
        kernel.ensureRemoteInit(app);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
