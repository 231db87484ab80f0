/*
 * Builds a GET request from BaseRequest's url, params and headers, adds the token header when
 * needToken is set and a token exists, and enqueues it on one OkHttp client shared by every
 * request. Every outcome reaches the callback through a main-thread Handler: the body on a success
 * status, the HTTP status code on any other status, 702 when the URL cannot be built or the call
 * fails, and 701 when the body cannot be read.
 */
package http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import callback.HttpCallback;

import cn.landezo.wapsdk.WapManager;
import cn.landezo.wapsdk.network.base.utils.NetUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A signed GET request run on OkHttp's threads; the callback runs on the main thread.
 */
public class HttpRequest extends BaseRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpRequest(String url) {
        super(url);
    }

    @Override
    public void execute(HttpCallback callback) {
        String token = WapManager.getInstance().token;
        // A null or empty token sends no header, even when needToken is set.
        if (needToken && !TextUtils.isEmpty(token)) {
            headers.put("token", token);
        }
        // Runs before buildUrl, so any entry it puts into params ends up in the URL.
        NetUtils.addSignature(params);
        Request.Builder builder;
        try {
            // OkHttp's Request.Builder.url throws IllegalArgumentException on a malformed URL,
            // which is caught below.
            builder = new Request.Builder().url(NetUtils.buildUrl(url, params));
        } catch (IllegalArgumentException e) {
            // No usable URL: nothing can be connected to.
            mainHandler.post(() -> callback.onError(702));
            return;
        }
        NetUtils.addHeaders(builder, headers);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                mainHandler.post(() -> callback.onError(702));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // try-with-resources closes the response on every path.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        mainHandler.post(() -> callback.onError(r.code()));
                        return;
                    }
                    // The body is read on OkHttp's thread while the response is still open, so
                    // only the string is passed to the main thread.
                    String body = r.body().string();
                    mainHandler.post(() -> callback.onSuccess(body));
                } catch (IOException e) {
                    mainHandler.post(() -> callback.onError(701));
                }
            }
        });
    }
}
