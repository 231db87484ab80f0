/*
 * Service that hands out the IVoiceAdRemoteService binder, which lets a bound client push its ad
 * slot, voice config and report data into this process's shared holders and register the single
 * listener that VoiceReadRemoteKernel forwards ad callbacks to.
 */
package com.meltara.speech.voicereadsdk.component.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.meltara.speech.aidl.IVoiceAdRemoteService;
import com.meltara.speech.voicereadsdk.bean.AdSlot;
import com.meltara.speech.voicereadsdk.bean.ReportDependData;
import com.meltara.speech.voicereadsdk.bean.VoiceConfig;
import com.meltara.speech.voicereadsdk.entrance.SpeechVoiceManager;
import com.meltara.speech.voicereadsdk.entrance.VoiceAdRemoteListener;

import globaldata.GlobalDataHolder;

public class VoiceReadRemoteService extends Service {

    /**
     * 远程进程接口的实现
     */
    private IBinder binder = new IVoiceAdRemoteService.Stub() {

        /**
         * 接收需要远程服务进程持有的数据
         */
        @Override
        public void updateGlobalData(AdSlot adSlot, VoiceConfig voiceConfig, ReportDependData reportDependData) {
            // Overwrites the values held in this process, so the latest client call wins.
            SpeechVoiceManager.getVoiceManager().setAdSlot(adSlot);
            SpeechVoiceManager.getVoiceManager().setVoiceConfig(voiceConfig);
            GlobalDataHolder.ReportHolder.INSTANCE.reportDependData = reportDependData;
        }

        /**
         * 注册激励广告回调的监听器
         */
        @Override
        public void registerListener(VoiceAdRemoteListener listener) {
            VoiceReadRemoteKernel.getInstance().setRemoteListener(listener);
        }

        @Override
        public void unregisterListener(VoiceAdRemoteListener listener) {
            // Ignores which listener is passed and clears whichever one is registered.
            VoiceReadRemoteKernel.getInstance().setRemoteListener(null);
        }

    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder instance.
        return binder;
    }
}
