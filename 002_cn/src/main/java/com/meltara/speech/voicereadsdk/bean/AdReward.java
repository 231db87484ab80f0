/*
 * Lets an ad reward be sent between processes: writeToParcel flattens it as a string, then a
 * float, and CREATOR rebuilds it through the Parcel constructor, so both must keep that order.
 */
package com.meltara.speech.voicereadsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reward granted for an ad: its name and amount.
 */
public class AdReward implements Parcelable {

    /**
     * Both fields are final, so a reward cannot be changed once it is built.
     */
    private final String rewardName;
    private final float rewardAmount;

    public AdReward(String rewardName, float rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected AdReward(Parcel in) {
        rewardName = in.readString();
        rewardAmount = in.readFloat();
    }

    public String getRewardName() {
        return rewardName;
    }

    public float getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rewardName);
        dest.writeFloat(rewardAmount);
    }

    @Override
    public int describeContents() {
        // 0 because neither field holds a file descriptor.
        return 0;
    }

    /**
     * Android's Parcel reading looks up this static CREATOR field by name to rebuild instances.
     */
    public static final Creator<AdReward> CREATOR = new Creator<AdReward>() {
        @Override
        public AdReward createFromParcel(Parcel in) {
            return new AdReward(in);
        }

        @Override
        public AdReward[] newArray(int size) {
            return new AdReward[size];
        }
    };
}
