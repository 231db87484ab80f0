package com.meltara.speech.voicereadsdk.entrance;

import com.meltara.speech.voicereadsdk.bean.AdSlot;
import com.meltara.speech.voicereadsdk.bean.VoiceConfig;

/**
 * Entry point of the voice-read SDK: holds the host's ad listener, ad slot and voice config.
 * The remote process holds its own copies of the slot and config, sent by VoiceReadRemoteKernel.
 */
public class SpeechVoiceManager {

    /**
     * Created with the class, so getVoiceManager returns the same instance within a process. Each
     * process has its own.
     */
    private static final SpeechVoiceManager VOICE_MANAGER = new SpeechVoiceManager();

    /**
     * These fields are plain and unsynchronized, and each stays null until the host sets it.
     */
    private VoiceAdListener voiceAdListener;
    private AdSlot adSlot;
    private VoiceConfig voiceConfig;

    private SpeechVoiceManager() { }

    public static SpeechVoiceManager getVoiceManager() {
        return VOICE_MANAGER;
    }

    /**
     * The host hands in the listener that receives the ad callbacks of both processes.
     */
    public void setVoiceAdListener(VoiceAdListener voiceAdListener) {
        this.voiceAdListener = voiceAdListener;
    }

    public VoiceAdListener getVoiceAdListener() {
        return voiceAdListener;
    }

    public AdSlot getAdSlot() {
        return adSlot;
    }

    public void setAdSlot(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public VoiceConfig getVoiceConfig() {
        return voiceConfig;
    }

    public void setVoiceConfig(VoiceConfig voiceConfig) {
        this.voiceConfig = voiceConfig;
    }
}
