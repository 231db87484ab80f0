/*
 * Tells whether the caller runs in the process the manifest assigns to VoiceReadRemoteService. It
 * looks up that service's processName and compares it with the name ActivityManager lists for the
 * current process id.
 */
package utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.meltara.speech.voicereadsdk.component.remote.VoiceReadRemoteService;

import java.util.List;

/**
 * Tells the SDK's processes apart.
 */
public final class ProcessUtils {

    private ProcessUtils() { }

    /**
     * True in the process the manifest gives VoiceReadRemoteService.
     */
    public static boolean isRemoteProcess(Context context) {
        try {
            String remoteProcessName = context.getPackageManager().getServiceInfo(
                    new ComponentName(context, VoiceReadRemoteService.class), 0).processName;
            // getProcessName can return null, and equals(null) is false, so an unlisted process
            // counts as not remote.
            return remoteProcessName.equals(getProcessName(context));
        } catch (PackageManager.NameNotFoundException e) {
            // When the service is not declared in the manifest, no process is taken as the remote
            // one.
            return false;
        }
    }

    /**
     * The name of the current process, or null when the system does not list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null, and then the name is unknown.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The entry is matched by process id, and the first match wins.
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return null;
    }
}
