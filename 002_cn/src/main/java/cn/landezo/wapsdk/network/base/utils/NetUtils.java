/*
 * Prepares outgoing HTTP requests: addSignature stamps a parameter map with version, device and
 * timestamp fields plus a "sign" value, buildUrl appends parameters as a URL-encoded query string,
 * and addHeaders copies a map into a request's headers. The signature is computed natively by
 * getSign over the sorted parameters.
 */
package cn.landezo.wapsdk.network.base.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.landezo.wapsdk.WapManager;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Headers;
import okhttp3.Request;

public class NetUtils {

    public static class NaturalStringComparator implements Comparator {
        @Override
        public int compare(@NonNull Object o1, @NonNull Object o2) {
            // Plain String.compareTo order, so "Z" sorts before "a"; both keys must be Strings.
            return ((String) o1).compareTo((String) o2);
        }
    }

    /**
     * 添加签名
     */
    public static void addSignature(Map<String, String> map) {
        String channelId = WapManager.getInstance().channelId;
        if (TextUtils.isEmpty(channelId)) {
            channelId = "";
        }

        map.put("version", "20220427");
        map.put("deviceId", channelId);
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));

        // 自然序列
        Map<String, String> sortedMap;
        if (map.isEmpty()) {
            sortedMap = map;
        } else {
            // Sorting makes the signed text independent of the caller's map order, e.g. keys
            // timestamp, deviceId, version yield "deviceId=..&timestamp=..&version=..".
            sortedMap = new TreeMap<>(new NaturalStringComparator());
            sortedMap.putAll(map);
        }

        StringBuilder signedPayload = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Skipping "sign" and empty values lets a map be re-signed without its old signature.
            if (!"sign".equals(key) && !TextUtils.isEmpty(value)) {
                signedPayload.append(key).append('=').append(value).append('&');
            }
        }
        // "version" is always present and non-empty, so there is always a trailing '&' to drop.
        signedPayload.deleteCharAt(signedPayload.length() - 1); // remove last '&'
        map.put("sign", NetUtils.getSign(signedPayload.toString()));
    }

    public static String buildUrl(String url, Map<String, String> paramsMap) {
        try {
            StringBuilder paramsBuilder = new StringBuilder();
            paramsBuilder.append(url);

            if (url.indexOf('&') > 0 || url.indexOf('?') > 0) {
                paramsBuilder.append("&");
            } else {
                paramsBuilder.append("?");
            }

            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                String val = URLEncoder.encode(entry.getValue(), "UTF-8");
                paramsBuilder.append(entry.getKey()).append("=").append(val).append("&");
            }
            paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);

            return paramsBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when encoding fails, e.g. on a null value, returning the url without parameters.
        return url;
    }

    public static void addHeaders(Request.Builder builder, Map<String, String> headersMap) {
        if (headersMap.isEmpty()) {
            return;
        }

        Headers.Builder headerBuilder = new Headers.Builder();
        try {
            for (Map.Entry<String, String> entry : headersMap.entrySet()) {
                String storedValue = URLEncoder.encode(entry.getValue(), "UTF-8");
                headerBuilder.add(entry.getKey(), storedValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaces all headers on the builder; after a mid-loop failure only earlier entries
        // remain.
        builder.headers(headerBuilder.build());
    }

    /**
     * @param s 拼接的参数
     * @return 签名字符串
     */
    public static native String getSign(String s);

    static {
        // Runs at class initialization, before any native method here can be called.
        System.loadLibrary("native");
    }

    public static native String getErrorUrl();

    public static native String getErrorReportUrl();

    public static native String getWebUrl();

    public static native String getUrl(int num);
}
