package com.meltara.speech.voicereadsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Values that every report of the SDK carries (device and channel); the remote process gets a copy.
 */
public class ReportDependData implements Parcelable {

    /**
     * Both fields are strings, so reading them in the wrong order would not fail; device id and
     * channel would just trade places.
     */
    private final String deviceId;
    private final String channel;

    public ReportDependData(String deviceId, String channel) {
        this.deviceId = deviceId;
        this.channel = channel;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ReportDependData(Parcel in) {
        deviceId = in.readString();
        channel = in.readString();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(channel);
    }

    @Override
    public int describeContents() {
        // 0 because the contents hold no file descriptors.
        return 0;
    }

    public static final Creator<ReportDependData> CREATOR = new Creator<ReportDependData>() {
        @Override
        public ReportDependData createFromParcel(Parcel in) {
            // Used by IVoiceAdRemoteService.Stub to rebuild the value in the service process.
            return new ReportDependData(in);
        }

        @Override
        public ReportDependData[] newArray(int size) {
            return new ReportDependData[size];
        }
    };
}
