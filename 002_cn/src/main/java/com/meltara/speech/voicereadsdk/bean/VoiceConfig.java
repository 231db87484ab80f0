package com.meltara.speech.voicereadsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The host's settings of the voice-read SDK (its app id and key); the remote process gets a copy.
 */
public class VoiceConfig implements Parcelable {

    /**
     * Final, so the remote copy is built once from the parcel and not changed after.
     */
    private final String appId;
    private final String appKey;

    public VoiceConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected VoiceConfig(Parcel in) {
        appId = in.readString();
        appKey = in.readString();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * The write order (appId, then appKey) must match the Parcel constructor. Either string may be
     * null, since writeString and readString carry null across.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(appKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VoiceConfig> CREATOR = new Creator<VoiceConfig>() {
        @Override
        public VoiceConfig createFromParcel(Parcel in) {
            return new VoiceConfig(in);
        }

        @Override
        public VoiceConfig[] newArray(int size) {
            return new VoiceConfig[size];
        }
    };
}
