package cn.landezo.wapsdk.listener;

/**
 * Result of a reading task, handed in by the host: onSuccess when the reward is earned, else a
 * code (603 network, 604 empty widget id, 605 not initialized, 610 task not finished).
 */
public interface WapRewardListener {
    void onSuccess();

    /**
     * Branch on code; msg is only text to go with it.
     */
    void onError(int code, String msg);
}
