package http;

import callback.HttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the SDK's server: query parameters, headers, and whether it carries the token.
 */
public abstract class BaseRequest {
    public final String url;
    /**
     * HttpRequest.execute adds its signature and token to these maps in place.
     */
    public Map<String, String> params = new HashMap<>();
    public Map<String, String> headers = new HashMap<>();
    /** The request carries WapManager's token in the "token" header. */
    public boolean needToken;

    public BaseRequest(String url) {
        this.url = url;
    }

    public abstract void execute(HttpCallback callback);
}
