package cn.landezo.wapsdk.listener;

/**
 * Result of WapManager.initSDK, handed in by the host.
 */
public interface WapInitListener {
    /**
     * Reading tasks end with code 605 until init has succeeded.
     */
    void onSuccess();

    void onError(String msg);
}
