package com.qq.e.comm.plugin.component.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Components that the program loading this plug-in hands in under a key, such as the PlayerHost
 * named by an ad's component key.
 */
public class ComponentRegistry {
    /**
     * Static and concurrent, so a registration made on any thread is seen by the whole process.
     * ConcurrentHashMap rejects null keys and values.
     */
    private static final Map<String, Object> components = new ConcurrentHashMap<>();

    /** Registers the component under the key; a null component removes the key. */
    public static void register(String key, Object component) {
        // put with a null value would throw, so a null component unregisters the key instead. A
        // null key throws in either branch.
        if (null == component) {
            components.remove(key);
        } else {
            components.put(key, component);
        }
    }

    /** The component registered under the key if it is of the given type, else null. */
    public static <T> T get(String key, Class<T> type) {
        // get(null) would throw, so a null key gives null.
        Object component = null == key ? null : components.get(key);
        // A component of another type gives null rather than a ClassCastException.
        return type.isInstance(component) ? type.cast(component) : null;
    }
}
