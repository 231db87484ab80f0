package com.qq.ads.comm.plugin.apkmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the APK download tasks in memory and answers DownloadService calls from them. Clients bind
 * it and call through DownloadService.Stub.asInterface(binder); a task's url is its key. Tasks go
 * in and out as copies, so they change only through these calls. Calls that return an id give -1
 * when there is no such task.
 */
public class ApkDownloadService extends Service {

    /** getStatus and queryState answer this for a url that has no task (or another version). */
    public static final int STATE_NONE = -1;
    /**
     * The states a task moves through. pauseTask acts only on PENDING and RUNNING tasks, and
     * cancelTask leaves COMPLETED and CANCELED tasks as they are.
     */
    public static final int STATE_PENDING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_CANCELED = 4;

    /** Tasks by id, in the order they were added. */
    private final Map<Integer, ApkDownloadTask> tasks = new LinkedHashMap<>();

    /**
     * Ids count up from 1, so 0 and -1 never name a stored task. A deleted task's id is not handed
     * out again.
     */
    private int nextId = 1;

    /**
     * Every method is synchronized on this stub, so calls from several binder threads reach the
     * map one at a time. find and inState touch the map without a lock of their own and are only
     * called from inside these methods.
     */
    private final DownloadService.Stub binder = new DownloadService.Stub() {

        /** Stores a copy under a new id; a url that already has a task gets that task's id. */
        @Override
        public synchronized int addTask(ApkDownloadTask task) {
            // A null task gets -1, the same as a missing one.
            if (task == null) {
                return -1;
            }
            // For a url that is already stored, the stored task is kept as it is and the fields of
            // the new task are dropped.
            ApkDownloadTask existing = find(task.url);
            if (existing != null) {
                return existing.id;
            }
            // Any id the caller set is overwritten; only the service assigns ids.
            ApkDownloadTask stored = copy(task);
            stored.id = nextId++;
            tasks.put(stored.id, stored);
            return stored.id;
        }

        /** Replaces the task with the same url, keeping its id. */
        @Override
        public synchronized int updateTask(ApkDownloadTask newTask) {
            // Only a url that is already stored can be updated; an unknown url is not added here.
            ApkDownloadTask existing = newTask == null ? null : find(newTask.url);
            if (existing == null) {
                return -1;
            }
            ApkDownloadTask stored = copy(newTask);
            // The caller's id is ignored. put on the same key keeps the task's place in the
            // insertion order.
            stored.id = existing.id;
            tasks.put(stored.id, stored);
            return stored.id;
        }

        @Override
        public synchronized int getTaskId(String url) {
            ApkDownloadTask task = find(url);
            return task == null ? -1 : task.id;
        }

        /** The task's state when it holds the given version, else STATE_NONE. */
        @Override
        public synchronized int queryState(String key, int versionCode) {
            // checkVersion takes the same lock again, which Java allows. When it returns true,
            // find is not null.
            return checkVersion(key, versionCode) ? find(key).state : STATE_NONE;
        }

        @Override
        public synchronized List<ApkDownloadTask> getAllTasks() {
            // Callers get copies, so even a caller in the same process cannot change the stored
            // tasks.
            List<ApkDownloadTask> all = new ArrayList<>();
            for (ApkDownloadTask task : tasks.values()) {
                all.add(copy(task));
            }
            return all;
        }

        @Override
        public synchronized List<ApkDownloadTask> getPendingTasks() {
            return inState(STATE_PENDING);
        }

        @Override
        public synchronized List<ApkDownloadTask> getRunningTasks() {
            return inState(STATE_RUNNING);
        }

        @Override
        public synchronized ApkDownloadTask getTask(String key) {
            // Null when no task has the url.
            return copy(find(key));
        }

        @Override
        public synchronized ApkDownloadTask getTaskById(int taskId) {
            return copy(tasks.get(taskId));
        }

        @Override
        public synchronized int getStatus(String url) {
            ApkDownloadTask task = find(url);
            return task == null ? STATE_NONE : task.state;
        }

        @Override
        public synchronized boolean isDownloading(int apkDownloadId) {
            ApkDownloadTask task = tasks.get(apkDownloadId);
            return task != null && task.state == STATE_RUNNING;
        }

        @Override
        public synchronized boolean isCompleted(int apkDownloadId) {
            ApkDownloadTask task = tasks.get(apkDownloadId);
            return task != null && task.state == STATE_COMPLETED;
        }

        /** True when the url has a task for exactly this version code. */
        @Override
        public synchronized boolean checkVersion(String key, int versionCode) {
            ApkDownloadTask task = find(key);
            return task != null && task.versionCode == versionCode;
        }

        /** Marks the task canceled; a completed or already canceled task stays as it is. */
        @Override
        public synchronized boolean cancelTask(String key) {
            ApkDownloadTask task = find(key);
            // Only pending, running or paused tasks become canceled.
            if (task == null || task.state == STATE_COMPLETED || task.state == STATE_CANCELED) {
                return false;
            }
            task.state = STATE_CANCELED;
            return true;
        }

        /** Removes the task with the same url. */
        @Override
        public synchronized boolean deleteTask(ApkDownloadTask task) {
            ApkDownloadTask stored = task == null ? null : find(task.url);
            // The task is found by url, so the id the caller passes does not matter.
            return stored != null && tasks.remove(stored.id) != null;
        }

        /** Pauses the task with the same url if it is pending or running. */
        @Override
        public synchronized boolean pauseTask(ApkDownloadTask task) {
            ApkDownloadTask stored = task == null ? null : find(task.url);
            if (stored == null || (stored.state != STATE_PENDING && stored.state != STATE_RUNNING)) {
                return false;
            }
            stored.state = STATE_PAUSED;
            return true;
        }

        /** Sets one int field, named as in ApkDownloadTask: state, progress, total or versionCode. */
        @Override
        public synchronized boolean updateTaskField(int downloadId, String fieldName, int value) {
            // An unknown name leaves the task unchanged and gives false. Names are case-sensitive.
            // A null fieldName throws NullPointerException from the string switch. Values are
            // stored without a range check.
            ApkDownloadTask task = tasks.get(downloadId);
            if (task == null) {
                return false;
            }
            switch (fieldName) {
                case "state":
                    task.state = value;
                    return true;
                case "progress":
                    task.progress = value;
                    return true;
                case "total":
                    task.total = value;
                    return true;
                case "versionCode":
                    task.versionCode = value;
                    return true;
                default:
                    return false;
            }
        }

        /** Sets state and finished bytes; the percent follows once the total is known. */
        @Override
        public synchronized boolean updateProgress(int downloadId, int state, long finished) {
            ApkDownloadTask task = tasks.get(downloadId);
            if (task == null) {
                return false;
            }
            // The state is taken as given. The percent keeps its last value while total is 0.
            task.state = state;
            task.finished = finished;
            if (task.total > 0) {
                // For example, 512 of 2048 bytes gives 25. finished * 100 is computed as a long. A
                // finished larger than total gives more than 100.
                task.progress = (int) (finished * 100 / task.total);
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A linear scan in insertion order that returns the first match. TextUtils.equals treats two
     * null urls as equal.
     */
    private ApkDownloadTask find(String url) {
        for (ApkDownloadTask task : tasks.values()) {
            if (TextUtils.equals(task.url, url)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns copies, in insertion order.
     */
    private List<ApkDownloadTask> inState(int state) {
        List<ApkDownloadTask> found = new ArrayList<>();
        for (ApkDownloadTask task : tasks.values()) {
            if (task.state == state) {
                found.add(copy(task));
            }
        }
        return found;
    }

    /** A copy made through the task's own parcel form, as a remote caller would get it. */
    private static ApkDownloadTask copy(ApkDownloadTask task) {
        if (task == null) {
            return null;
        }
        // The parcel comes from a pool. The finally block gives it back even when reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            task.writeToParcel(parcel, 0);
            // The position must be rewound before reading, or createFromParcel would start at the
            // end of the written data.
            parcel.setDataPosition(0);
            return ApkDownloadTask.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
