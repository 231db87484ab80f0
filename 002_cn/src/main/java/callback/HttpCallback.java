package callback;

/**
 * Answer of an HTTP request, delivered on the main thread. errorType is 702 when the connection
 * failed, 701 when the answer could not be read, else the HTTP status.
 */
public interface HttpCallback {
    /**
     * Values other than 701 and 702 are HTTP statuses, so one callback covers both transport and
     * server failures.
     */
    void onError(int errorType);

    /**
     * json is the answer as text and is not yet parsed.
     */
    void onSuccess(String json);
}
