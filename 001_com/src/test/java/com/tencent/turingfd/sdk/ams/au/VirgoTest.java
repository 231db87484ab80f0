/*
 * Checks how Virgo builds its flag map and how refresh fetches, stores and reloads the config.
 * mergeConfig layers built-in defaults, the cached Leo in UrsaMinor.INSTANCE, server flags and
 * then local flags; isAllowed and getDisabledKeys read the result. The server's answer is an int
 * code followed by an encoded Leo, which serve writes to the file named by the ams.au.config.file
 * property. The time of the last fetch is kept through Triangulum under "501" and checked against
 * the config's ttl. Virgo.INSTANCE and UrsaMinor.INSTANCE are shared, so setUp and tearDown clear
 * their state and the property.
 */
package com.tencent.turingfd.sdk.ams.au;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/** Config flags: the merge, and refresh through the native stand-in, the codec and the config file. */
@RunWith(RobolectricTestRunner.class)
public class VirgoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Virgo virgo = Virgo.INSTANCE;

    @Before
    public void setUp() {
        UrsaMinor.INSTANCE.config = null;
        virgo.serverFlags.clear();
        virgo.localFlags.clear();
        // The file lives in the app cache directory, and the code under test finds it only through
        // this property.
        System.setProperty("ams.au.config.file", new File(context.getCacheDir(), "response").getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("ams.au.config.file");
        UrsaMinor.INSTANCE.config = null;
    }

    /** A config with the given ttl and key, value pairs of flags. */
    private static Leo config(int ttl, int... flags) {
        Leo leo = new Leo();
        leo.ttl = ttl;
        // Arguments come in key, value pairs; an odd trailing key would read past the end.
        for (int i = 0; i < flags.length; i += 2) {
            leo.flags.put(flags[i], flags[i + 1]);
        }
        return leo;
    }

    /** Has the config server answer with code and, unless null, leo. */
    private void serve(int code, Leo leo) throws Exception {
        ByteOutput out = new ByteOutput(64);
        out.writeInt(code);
        if (leo != null) {
            leo.writeTo(out);
        }
        Files.write(new File(System.getProperty("ams.au.config.file")).toPath(), out.toByteArray());
    }

    @Test
    public void mergesDefaultsConfigServerAndLocalInOrder() {
        Virgo fresh = new Virgo();
        // The cached config gives key 2 the value 1, key 5 the value 0 and key 40 the value 1.
        UrsaMinor.INSTANCE.config = config(0, 2, 1, 5, 0, 40, 1);
        fresh.serverFlags.put(6, 1);
        fresh.serverFlags.put(7, 0);
        fresh.serverFlags.put(8, 4);
        fresh.localFlags.put(7, 1);
        fresh.localFlags.put(8, 9);
        fresh.mergeConfig(context);

        assertTrue(fresh.isAllowed(2, false));
        assertFalse(fresh.isAllowed(6, false));
        assertFalse(fresh.isAllowed(7, false));
        // For key 8 the local 9 replaces the server's 4, and key 99, set in no layer, is allowed.
        assertEquals(9, (int) fresh.flags.get(8));
        assertTrue(fresh.isAllowed(99, false));
        assertEquals(new HashSet<>(Arrays.asList("3", "5", "6", "7", "18", "19", "32", "36", "40", "43", "45", "114",
                "10001", "10002", "10003")), new HashSet<>(Arrays.asList(fresh.getDisabledKeys().split(","))));

        // Setting local key 17 to 0 and merging again turns key 40 from disabled to allowed.
        fresh.localFlags.put(17, 0);
        fresh.mergeConfig(context);
        assertTrue(fresh.isAllowed(40, false));
    }

    @Test
    public void refreshFetchesOncePerTtlPersistsAndServesAfterRestart() throws Exception {
        serve(0, config(60, 6, 1));
        // The supplier gives the local flags; its 9 set to 0 disables key 9.
        virgo.refresh(context, () -> Collections.singletonMap(9, 0));
        assertTrue(virgo.isAllowed(6, false));
        assertFalse(virgo.isAllowed(9, false));

        // Within the 60 second ttl this new answer is not fetched, so key 6 stays allowed.
        serve(0, config(60, 6, 0));
        virgo.refresh(context, HashMap::new);
        assertTrue(virgo.isAllowed(6, false));

        // With the in-memory cache cleared, a new Virgo still reads key 6 from the stored file.
        UrsaMinor.INSTANCE.config = null;
        Virgo restarted = new Virgo();
        restarted.mergeConfig(context);
        assertTrue(restarted.isAllowed(6, false));

        // Backdating the last fetch by 61000 ms, past the 60 second ttl, makes the next refresh
        // fetch and apply 6 set to 0.
        new Triangulum().put(context, "501", "" + (System.currentTimeMillis() - 61_000), true);
        virgo.refresh(context, HashMap::new);
        assertFalse(virgo.isAllowed(6, false));
    }

    @Test
    public void failedOrEmptyAnswersStoreNothingAndRetry() throws Exception {
        // With no answer file, nothing is stored and "501" reads 0, so the next refresh tries
        // again.
        virgo.refresh(context, HashMap::new);
        assertEquals(0, new Triangulum().get(context, "501"));

        // Code -1 fails, and no config file is written at UrsaMinor's path.
        serve(-1, config(0, 6, 1));
        assertFalse(virgo.fetchAndPersist(context, 0, "", 0, "", ""));
        assertFalse(new File(UrsaMinor.INSTANCE.getPath(context)).exists());

        // Code 1 counts as success, yet the flags written after it are not kept, leaving an empty
        // map.
        serve(1, config(0, 6, 1));
        assertTrue(virgo.fetchAndPersist(context, 0, "", 0, "", ""));
        assertTrue(UrsaMinor.INSTANCE.getConfig(context).flags.isEmpty());
    }
}
