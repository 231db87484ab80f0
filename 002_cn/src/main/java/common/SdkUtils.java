package common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device, network and browser helpers of the SDK, and the one loading spinner it shows.
 */
public class SdkUtils {
    /** The spinner shown while a plan is requested; null when none is shown. */
    public static ProgressBar loadingView;

    /** The "wapsdk_channel" manifest meta-data, empty when absent or unreadable. */
    public static String getChannel(Context context) {
        String channel = "";
        // Any failure, including NameNotFoundException, leaves the channel empty.
        try {
            Bundle bundle = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // getString is checked first, so a missing key keeps the empty default instead of
            // null.
            if (bundle != null && bundle.getString("wapsdk_channel") != null) {
                channel = bundle.getString("wapsdk_channel");
            }
        } catch (Exception e) {
        }
        return channel;
    }

    /** The device as a JSON string, sent with the init request. */
    public static String getDeviceInfo(Context context) throws JSONException {
        // deviceId is never null here, because getDeviceId maps a missing id to an empty string.
        int[] size = getScreenSize(context);
        JSONObject json = new JSONObject();
        json.put("deviceId", getDeviceId(context));
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        json.put("osVersion", Build.VERSION.RELEASE);
        json.put("sdkInt", Build.VERSION.SDK_INT);
        json.put("screenWidth", size[0]);
        json.put("screenHeight", size[1]);
        json.put("packageName", context.getPackageName());
        return json.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The Android id, empty when the system has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: {1080, 2340}, in the metrics of the current configuration.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** Removes the loading spinner from its parent and forgets it. */
    public static void hideLoading() {
        if (loadingView != null) {
            if (loadingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            }
            // Cleared even when it had no parent, so a later spinner starts fresh.
            loadingView = null;
        }
    }

    /** Opens url in the browser of package pkg; false when no activity of it takes the URL. */
    public static boolean openInBrowser(Context context, String pkg, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(pkg);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // An ActivityNotFoundException, for a missing pkg or one that takes no such URL, ends
            // here as false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Expires the WebView cookies of url, so the page is visited as new. */
    public static void clearCache(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        if (cookies == null) return;
        for (String cookie : cookies.split(";")) {
            // A cookie " a=1" yields the name "a". trim drops the space that follows each ';'.
            String name = cookie.split("=")[0].trim();
            // An empty value with an expiry in the past makes WebView drop the cookie.
            cookieManager.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        }
        // Writes the change to storage now instead of waiting for the periodic sync.
        cookieManager.flush();
    }
}
