package com.qq.ads.comm.plugin.apkmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One APK download as DownloadService keeps it and passes it across the binder. The url is the
 * task's key; the service assigns the id.
 */
public class ApkDownloadTask implements Parcelable {

    /**
     * Set by the service; it stays 0 until the task is added, since service ids start at 1.
     */
    public int id;

    /**
     * The task's key. A null url matches another null url in the service's lookups.
     */
    public String url;

    /** One of the ApkDownloadService.STATE_* values. */
    public int state;

    /** Percent done, 0 to 100. */
    public int progress;

    /** Bytes downloaded so far. */
    public long finished;

    /** Size of the APK in bytes, 0 while unknown. */
    public long total;

    /** Version code of the APK the url serves. */
    public int versionCode;

    public ApkDownloadTask() {
    }

    private ApkDownloadTask(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. A field added to one
        // method must go in the same place in the other.
        id = in.readInt();
        url = in.readString();
        state = in.readInt();
        progress = in.readInt();
        finished = in.readLong();
        total = in.readLong();
        versionCode = in.readInt();
    }

    /** Writes the fields in the order the Parcel constructor reads them. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeInt(state);
        dest.writeInt(progress);
        dest.writeLong(finished);
        dest.writeLong(total);
        dest.writeInt(versionCode);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<ApkDownloadTask> CREATOR = new Creator<ApkDownloadTask>() {
        @Override
        public ApkDownloadTask createFromParcel(Parcel in) {
            return new ApkDownloadTask(in);
        }

        @Override
        public ApkDownloadTask[] newArray(int size) {
            return new ApkDownloadTask[size];
        }
    };
}
