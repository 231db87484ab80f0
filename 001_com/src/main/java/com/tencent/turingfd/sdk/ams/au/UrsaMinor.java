package com.tencent.turingfd.sdk.ams.au;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps the fetched config: in memory, and in a file of the app's files dir that Virgo writes
 * under rwLock's write lock.
 */
public final class UrsaMinor {

    public static final UrsaMinor INSTANCE = new UrsaMinor();

    public final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * Volatile so a config cached by one thread is seen by others that check it without the lock.
     */
    public volatile Leo config;

    public String getPath(Context context) {
        return new File(context.getFilesDir(), "au_config").getPath();
    }

    /** The cached config, else the one its file holds (then cached); null when there is none. */
    public Leo getConfig(Context context) {
        // Read once into a local so the null check and the return see the same value.
        Leo cached = config;
        if (cached != null) {
            return cached;
        }
        // The read lock keeps Virgo from rewriting the file mid-read while still letting readers
        // run together.
        rwLock.readLock().lock();
        DataInputStream in = null;
        try {
            File file = new File(getPath(context));
            // A missing file has length 0, and the FileInputStream below then throws, which ends
            // in null.
            byte[] bytes = new byte[(int) file.length()];
            in = new DataInputStream(new FileInputStream(file));
            in.readFully(bytes);
            Leo leo = new Leo();
            leo.readFrom(new ByteInput(bytes));
            // Two threads that both miss the cache may both read the file, and the later one's
            // copy stays.
            config = leo;
            return leo;
        } catch (Exception e) {
            return null;
        } finally {
            Bootes.closeQuietly(in);
            rwLock.readLock().unlock();
        }
    }
}
