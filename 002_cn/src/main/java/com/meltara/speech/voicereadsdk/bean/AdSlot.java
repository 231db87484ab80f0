package com.meltara.speech.voicereadsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The host's ad slot: the slot to fill and the user it is filled for; the remote process gets a copy.
 */
public class AdSlot implements Parcelable {

    /**
     * Both fields are strings, so reading them in the wrong order would not fail; the slot and
     * user ids would just trade places.
     */
    private final String slotId;
    private final String userId;

    public AdSlot(String slotId, String userId) {
        this.slotId = slotId;
        this.userId = userId;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected AdSlot(Parcel in) {
        slotId = in.readString();
        userId = in.readString();
    }

    public String getSlotId() {
        return slotId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slotId);
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        // 0 because the contents hold no file descriptors.
        return 0;
    }

    public static final Creator<AdSlot> CREATOR = new Creator<AdSlot>() {
        @Override
        public AdSlot createFromParcel(Parcel in) {
            // Used by IVoiceAdRemoteService.Stub to rebuild the slot in the service process.
            return new AdSlot(in);
        }

        @Override
        public AdSlot[] newArray(int size) {
            return new AdSlot[size];
        }
    };
}
