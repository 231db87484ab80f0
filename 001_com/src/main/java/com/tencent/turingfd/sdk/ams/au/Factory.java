package com.tencent.turingfd.sdk.ams.au;

/**
 * Makes one instance on first use and hands the same one back afterwards.
 */
public abstract class Factory<T> {

    private T instance;

    public abstract T create();

    /**
     * Synchronized so that two threads racing on first use never both call create and keep
     * different instances.
     */
    public synchronized T get() {
        // A null from create is not kept, so the next get calls create again.
        if (instance == null) {
            instance = create();
        }
        return instance;
    }
}
