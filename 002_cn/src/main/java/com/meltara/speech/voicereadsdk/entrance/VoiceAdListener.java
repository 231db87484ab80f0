package com.meltara.speech.voicereadsdk.entrance;

import com.meltara.speech.voicereadsdk.bean.AdReward;

/**
 * The host app's ad callbacks. The remote process reaches them through
 * VoiceReadRemoteKernel.remoteTransformLocalListener(), which looks up each method by name and
 * parameter types on the VoiceAdRemoteListener the host registered.
 */
public interface VoiceAdListener {

    /**
     * Method names and parameter types must stay equal to VoiceAdRemoteListener's, because the
     * remote process finds them by reflection.
     */
    void onAdShow();

    void onAdClose();

    void onAdError(int code);

    /**
     * Returns the reward the host grants for this ad, given the offered one.
     */
    AdReward getRewardInfo(float presentPrice, AdReward adReward, int taskId, boolean isForce);

    void onRewardVerify(String adId, float presentPrice, int skipType, boolean isComplete);
}
