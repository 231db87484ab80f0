/*
 * Keeps one process-wide table of integer flag keys mapped to values, where 0 switches a key off
 * and any other value leaves it on. refresh first calls checkAndUpdate, which asks fetchAndPersist
 * to download a new config once the TTL since the stored "501" time has passed, write it to the
 * UrsaMinor file and cache it. refresh then folds caller overrides into serverFlags and rebuilds
 * flags in mergeConfig from defaults, the cached config, serverFlags and localFlags. isAllowed and
 * getDisabledKeys read the merged table.
 */
package com.tencent.turingfd.sdk.ams.au;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Virgo {

    public static final Virgo INSTANCE = new Virgo();

    /**
     * Bottom layer of every merge, copied into flags first. Only key 17 defaults to on.
     */
    public static final Map<Integer, Integer> DEFAULT_FLAGS = new HashMap<>();

    static {
        DEFAULT_FLAGS.put(2, 0);
        DEFAULT_FLAGS.put(6, 0);
        DEFAULT_FLAGS.put(3, 0);
        DEFAULT_FLAGS.put(32, 0);
        DEFAULT_FLAGS.put(17, 1);
        DEFAULT_FLAGS.put(40, 0);
        DEFAULT_FLAGS.put(43, 0);
        DEFAULT_FLAGS.put(19, 0);
        DEFAULT_FLAGS.put(36, 0);
        DEFAULT_FLAGS.put(114, 0);
        DEFAULT_FLAGS.put(10001, 0);
        DEFAULT_FLAGS.put(45, 0);
        DEFAULT_FLAGS.put(10002, 0);
        DEFAULT_FLAGS.put(10003, 0);
        // Only for these three build version codes is key 18 also defaulted to 0.
        if (BuildConfig.versionCode == 105668) {
            DEFAULT_FLAGS.put(18, 0);
        } else if (BuildConfig.versionCode == 105928) {
            DEFAULT_FLAGS.put(18, 0);
        } else if (BuildConfig.versionCode == 108168) {
            DEFAULT_FLAGS.put(18, 0);
        }
    }

    /**
     * The merged result. It is a ConcurrentHashMap so isAllowed can read it without the lock while
     * mergeConfig rebuilds it.
     */
    public final Map<Integer, Integer> flags;

    /**
     * refresh adds to this map with putAll, so keys from earlier calls stay until replaced.
     */
    public final Map<Integer, Integer> serverFlags;

    /**
     * Merged last, so its values win over every other layer whose key is still on.
     */
    public final Map<Integer, Integer> localFlags;

    public Triangulum storage = new Triangulum();

    public AppInfo appInfo = new AppInfo();

    /**
     * Held while flags is rebuilt and while getDisabledKeys copies it, so neither sees a
     * half-built table.
     */
    public final Object lock;

    public final ConfigListener listener = new ConfigListener() {
    };

    public Virgo() {
        this.flags = new ConcurrentHashMap<>();
        this.serverFlags = new HashMap<>();
        this.localFlags = new HashMap<>();
        this.lock = new Object();
    }

    /**
     * Returns only the milliseconds spent in checkAndUpdate, not the merge time. All exceptions
     * are swallowed, and 0 is returned if the timing step never completes.
     */
    public synchronized long refresh(Context context, UrsaMajor overrideSource) {
        long elapsed = 0L;
        try {
            long start = System.currentTimeMillis();

            checkAndUpdate(context);

            elapsed = System.currentTimeMillis() - start;

            // A separate try, so a failing override source skips the merge but still returns the
            // measured time.
            try {
                Map<Integer, Integer> overrides = overrideSource.getOverrides();

                this.serverFlags.putAll(overrides);
                this.mergeConfig(context);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
        return elapsed;
    }

    /**
     * Builds a comma-separated list of keys whose value is 0 in HashSet order, e.g. {2:0, 17:1,
     * 6:0} gives "2,6" or "6,2". Returns "" when no key is off.
     */
    public String getDisabledKeys() {

        HashSet<Integer> set = new HashSet<>();
        synchronized (this.lock) {

            for (Integer key : this.flags.keySet()) {
                if (this.flags.get(key) == 0) {
                    set.add(key);
                }
            }
        }

        StringBuilder builder = new StringBuilder();

        Iterator<Integer> iterator = set.iterator();
        while (iterator.hasNext()) {

            builder.append("" + iterator.next());
            // Adds a comma only between entries, never after the last one.
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Rebuilds flags as defaults, then config flags, then serverFlags, then localFlags. Each
     * override is applied only if isAllowed still reports its key on in the table built so far. So
     * a layer can switch a key off but cannot turn a 0 back on: default 2→0 stays 0 even if
     * serverFlags has 2→1.
     */
    public void mergeConfig(Context context) {

        synchronized (this) {
            synchronized (this.lock) {
                // Clearing first drops keys that the latest config no longer contains.
                this.flags.clear();

                this.flags.putAll(DEFAULT_FLAGS);

                Leo config = UrsaMinor.INSTANCE.getConfig(context);

                // With no cached config, or a config without flags, only defaults and overrides
                // apply.
                Map<Integer, Integer> configFlags =
                        config != null && config.flags != null ? config.flags : Collections.<Integer, Integer>emptyMap();

                this.flags.putAll(configFlags);

                int key;

                for (Integer k : this.serverFlags.keySet()) {

                    key = k;
                    if (this.isAllowed(key, false)) {

                        this.flags.put(key, this.serverFlags.get(key));
                    }
                }

                for (Integer k2 : this.localFlags.keySet()) {

                    key = k2;
                    if (this.isAllowed(key, false)) {

                        this.flags.put(key, this.localFlags.get(key));
                    }
                }
                // If key 17 is on or absent after merging, keys 40 and 43 are forced off whatever
                // the layers said.
                if (this.isAllowed(17, false)) {
                    this.flags.put(40, 0);
                    this.flags.put(43, 0);
                }
            }
        }
    }

    /**
     * Absent keys and null values count as on. Only an exact 0 returns false.
     */
    public boolean isAllowed(int key, boolean uninitialized) {
        if (!this.flags.containsKey(key)) {
            return true;
        } else {
            Integer value = this.flags.get(key);
            if (value == null) {
                return true;
            }
            try {
                if (value == 0) {
                    return false;
                }
            } catch (Throwable ignored) {
            }
            return true;
        }
    }

    /**
     * Returns false without network work when less than ttl seconds have passed. The default is
     * 57600 s, i.e. 16 h. Math.abs also skips the fetch when lastRequestTime lies within ttl in
     * the future. Returns true only after a decoded config has been cached.
     */
    public boolean fetchAndPersist(Context context, int serviceId, String appId, long lastRequestTime, String askToken, String processId) {
        synchronized (this) {
            UrsaMinor minor = UrsaMinor.INSTANCE;

            Leo config = minor.getConfig(context);
            long ttl = 57600;
            if (config != null && config.ttl > 0) {
                ttl = config.ttl;
            }
            if (Math.abs(System.currentTimeMillis() - lastRequestTime) <= ttl * 1000) {
                return false;
            }
            // Starts empty, so any failure to obtain bytes falls to the early false return.
            byte[] payload = new byte[0];
            HashMap<String, Object> map = new HashMap<>();

            map.put("1", "" + BuildConfig.versionCode);
            map.put("101", appId);
            map.put("2002", minor.getPath(context));
            map.put("207", askToken);

            map.put("264", processId);

            SparseArray<Object> container = null;
            boolean encoded;
            try {
                // If this throws, encoded stays false and payload stays empty.
                container = TNative$aa.e75(new SparseArray<>(), context, map, serviceId);
                encoded = true;
            } catch (Throwable ignored) {
                encoded = false;
            }

            if (encoded) {
                // Only response code 0 yields bytes; any other code leaves payload empty.
                int code = ResponseParser.getCode(container);
                if (code == 0) {
                    payload = ResponseParser.getBytes(container);
                }
            }

            if (payload.length == 0) {
                return false;
            }

            byte[] raw = CryptoHelper.codec.transform(4, payload, 8119, 18119, listener).data;

            Leo response = null;
            try {
                byte[] body;
                // For id 1 the result is unwrapped once more, id 0 is decoded as-is, and any other
                // id gives the decoder an empty body.
                if (serviceId == 1) {
                    SparseArray<Object> bodyContainer = TNative$aa.f75(new SparseArray<>(), raw, serviceId);
                    body = ResponseParser.getBytes(bodyContainer);
                } else if (serviceId != 0) {
                    body = new byte[0];
                } else {
                    body = raw;
                }

                Lynx decoder = new Lynx();
                decoder.read(new ByteInput(body));

                // A negative code leaves response null, so nothing is stored. Code 1 stores an
                // empty Leo that replaces the previous config.
                if (decoder.code >= 0) {
                    if (decoder.code == 1) {
                        response = new Leo();
                    } else {
                        response = decoder.response;
                        if (response == null) {
                            response = new Leo();
                        } else {
                            Log.e("D" + BuildConfig.versionCode, "s:" + response.status + ",v:" + response.version);
                            for (Map.Entry<Integer, Integer> flag : response.flags.entrySet()) {
                            }
                            Map<String, String> headers = response.headers;
                            if (headers != null) {
                                for (String k : headers.keySet()) {
                                }
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
                // Any decoding failure ends with false and leaves the cached config untouched.
                response = null;
            }

            if (response == null) {
                return false;
            }

            // Serialize the new config to its file and cache it under the write lock
            UrsaMinor store = UrsaMinor.INSTANCE;
            // The write lock excludes other rwLock holders while the file is rewritten and the
            // cached config is swapped.
            store.rwLock.writeLock().lock();
            try {
                ByteOutput output = new ByteOutput(128);
                response.writeTo(output);
                byte[] bytes = output.toByteArray();
                String path = store.getPath(context);
                BufferedOutputStream stream = null;
                try {
                    stream = new BufferedOutputStream(new FileOutputStream(path));
                    stream.write(bytes);
                    stream.flush();
                } catch (Throwable ignored) {
                }
                // Write errors are ignored, so the method still caches the response and returns
                // true.
                Bootes.closeQuietly(stream);
            } finally {
                // Runs even if serialization throws, so the cache always receives the response and
                // the lock is always released.
                store.config = response;
                store.rwLock.writeLock().unlock();
            }
            return true;
        }
    }

    /**
     * Gathers the request arguments and stamps "501" with the current time only after a successful
     * fetch, so a failed fetch is retried on the next refresh instead of waiting out the TTL.
     */
    public final void checkAndUpdate(Context context) {
        try {
            String token = Auriga.getToken();
            Sagittarius sagittarius = Solar.INSTANCE.load(context);

            Virgo instance = Virgo.INSTANCE;
            int id = ServiceIds.serviceType;

            AppInfo info = this.appInfo;

            // A null or empty app id is sent as "".
            String appId = TextUtils.isEmpty(info.appId) ? "" : info.appId;
            long lastRequestTime = this.storage.get(context, "501");

            boolean success = instance.fetchAndPersist(context, id, appId, lastRequestTime, sagittarius.token, token);
            if (!success) {
                return;
            }
            this.storage.put(context, "501", System.currentTimeMillis() + "", true);
        } catch (Throwable ignored) {
        }
    }
}
