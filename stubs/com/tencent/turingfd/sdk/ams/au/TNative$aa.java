package com.tencent.turingfd.sdk.ams.au;

import android.content.Context;
import android.util.SparseArray;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Stand-in for the SDK's native bridge TNative$aa, which sends the config request to the config
 * server; neither can be had here. e75 answers from the file that the system property
 * "ams.au.config.file" names (a config response as Lynx reads it), encoded for transport as
 * Virgo decodes it; with no such file the code is -1. f75 hands the bytes it gets back as the
 * body. Answers go under the keys ResponseParser reads: the code under 0, the bytes under 1.
 */
public final class TNative$aa {

    public static SparseArray<Object> e75(SparseArray<Object> container, Context context, Map<String, Object> request, int serviceId) {
        String path = System.getProperty("ams.au.config.file");
        byte[] body;
        try {
            body = Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            container.put(0, -1);
            return container;
        }
        container.put(0, 0);
        container.put(1, CryptoHelper.codec.transform(4, body, 8119, 18119, null).data);
        return container;
    }

    public static SparseArray<Object> f75(SparseArray<Object> container, byte[] data, int serviceId) {
        container.put(0, 0);
        container.put(1, data);
        return container;
    }
}
