/*
 * Bridges ad callbacks between the app's process and the process hosting VoiceReadRemoteService
 * over a bound AIDL service, with one singleton per process. The calling side binds the service
 * and caches the binder in remoteService. It then registers a RemoteListenerProxy wrapping its
 * local VoiceAdListener and pushes the ad slot, voice config and report data. The service stores
 * that listener in its own process's kernel through setRemoteListener. There,
 * remoteTransformLocalListener returns a dynamic proxy that forwards each VoiceAdListener call by
 * reflection, reaching the original listener across the binder. Calls made before registration, or
 * that fail, are dropped and return null.
 */
package com.meltara.speech.voicereadsdk.component.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.meltara.speech.aidl.IVoiceAdRemoteService;
import com.meltara.speech.voicereadsdk.bean.AdReward;
import com.meltara.speech.voicereadsdk.entrance.SpeechVoiceManager;
import com.meltara.speech.voicereadsdk.entrance.VoiceAdListener;
import com.meltara.speech.voicereadsdk.entrance.VoiceAdRemoteListener;

import globaldata.GlobalDataHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import utils.ProcessUtils;

/**
 * 远程服务内核
 */
public class VoiceReadRemoteKernel {

    /**
     * 单例实现
     */
    public static class SingletonHolder {
        /**
         * Created on the first getInstance call, because the holder class is initialized only
         * then, which gives one instance per process.
         */
        private final static VoiceReadRemoteKernel INSTANCE = new VoiceReadRemoteKernel();

        private SingletonHolder() { }
    }

    public static VoiceReadRemoteKernel getInstance() {
        return VoiceReadRemoteKernel.SingletonHolder.INSTANCE;
    }

    private VoiceReadRemoteKernel() { }

    /**
     * 远程服务进程的接口
     */
    private IVoiceAdRemoteService remoteService;
    /**
     * 远程进程通知回调的接口
     */
    private VoiceAdRemoteListener remoteListener;

    /**
     * Runs the callback at once against the cached binder if there is one; otherwise it binds with
     * BIND_AUTO_CREATE and hands the callback to the connection, so it runs later, when
     * onServiceConnected fires.
     */
    private void invokeWhenServiceConnected(Context context, ServiceConnectedRunnable runnable) {
        if (remoteService == null) {
            context.bindService(new Intent(context, VoiceReadRemoteService.class),
                    new VoiceReadServiceConnection(runnable), Context.BIND_AUTO_CREATE);
        } else {
            try {
                runnable.onServiceConnected(remoteService);
            } catch (Exception e) {
                // A failed call is treated as a dead binder: clearing the cache makes the next
                // call bind again, but this callback is not retried.
                remoteService = null;
            }
        }
    }

    /**
     * 提供给远程调用的接口
     * 用于监听广告状态
     */
    private static VoiceAdRemoteListener localTransformRemoteListener(final VoiceAdListener listener) {
        return new RemoteListenerProxy(listener);
    }

    /**
     * Binder stub that lives in the process that created it; each incoming remote call is passed
     * straight to the wrapped local listener, including the AdReward that getRewardInfo returns.
     */
    public static class RemoteListenerProxy extends VoiceAdRemoteListener.Stub {

        private VoiceAdListener localListener;

        public RemoteListenerProxy(VoiceAdListener localListener) {
            this.localListener = localListener;
        }

        @Override
        public void onAdShow() {
            localListener.onAdShow();
        }

        @Override
        public void onAdClose() {
            localListener.onAdClose();
        }

        @Override
        public void onAdError(int code) {
            localListener.onAdError(code);
        }

        @Override
        public AdReward getRewardInfo(float presentPrice, AdReward adReward, int taskId, boolean isForce) {
            return localListener.getRewardInfo(presentPrice, adReward, taskId, isForce);
        }

        @Override
        public void onRewardVerify(String adId, float presentPrice, int skipType, boolean isComplete) {
            localListener.onRewardVerify(adId, presentPrice, skipType, isComplete);
        }

    }

    /**
     * 服务连接回调
     */
    public interface ServiceConnectedRunnable {

        void onServiceConnected(IVoiceAdRemoteService remoteService) throws RemoteException;

    }

    /**
     * 服务连接的监听器
     */
    public class VoiceReadServiceConnection implements ServiceConnection {

        /**
         * 远程进程连接成功后回调
         */
        private ServiceConnectedRunnable connectedRunnable;

        /**
         * Used when only the binder needs caching; connectedRunnable stays null and is skipped on
         * connect.
         */
        public VoiceReadServiceConnection() {
        }

        public VoiceReadServiceConnection(ServiceConnectedRunnable connectedRunnable) {
            this.connectedRunnable = connectedRunnable;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns the local object within the same process and a binder proxy
            // otherwise; it is cached before the callback runs, so later calls reuse it.
            remoteService = IVoiceAdRemoteService.Stub.asInterface(service);
            try {
                if (connectedRunnable != null) {
                    connectedRunnable.onServiceConnected(remoteService);
                }
            } catch (RemoteException e) {
                // Only printed; remoteService stays cached even though this callback failed.
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the cache makes the next invokeWhenServiceConnected or ensureRemoteInit
            // bind again.
            remoteService = null;
        }

    }

    /**
     * 初始化远程进程依赖
     */
    public void ensureRemoteInit(Context context) {
        // The remote process does not bind to the service.
        if (ProcessUtils.isRemoteProcess(context)) {
            return;
        }

        String currentProcessName = ProcessUtils.getProcessName(context);
        if (currentProcessName != null) {
            // A process whose name ends in :filedownloader also skips binding, while a null name
            // falls through and binds.
            boolean isDownloadProcess = currentProcessName.endsWith(":filedownloader");
            if (isDownloadProcess) {
                return;
            }
        }

        // Binds without a callback, only to fill remoteService for later calls.
        if (remoteService == null) {
            context.bindService(new Intent(context, VoiceReadRemoteService.class),
                    new VoiceReadServiceConnection(), Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 同步数据到远程进程
     */
    public void ensureSyncRemoteData(Context context) {
        if (ProcessUtils.isRemoteProcess(context)) {
            return;
        }

        // Each run registers a fresh proxy around the current local listener and then sends the
        // current ad slot, config and report data, so calling again after these change sends the
        // new values.
        VoiceReadRemoteKernel.getInstance().invokeWhenServiceConnected(context, new ServiceConnectedRunnable() {
            @Override
            public void onServiceConnected(IVoiceAdRemoteService remoteService) throws RemoteException {
                remoteService.registerListener(localTransformRemoteListener(SpeechVoiceManager.getVoiceManager().getVoiceAdListener()));
                remoteService.updateGlobalData(SpeechVoiceManager.getVoiceManager().getAdSlot(), SpeechVoiceManager.getVoiceManager().getVoiceConfig(), GlobalDataHolder.ReportHolder.INSTANCE.reportDependData);
            }
        });
    }

    /**
     * 把本地监听回调转发到远程监听器
     */
    public VoiceAdListener remoteTransformLocalListener() {
        // Meant for the side that holds remoteListener; the result can be handed out as a plain
        // VoiceAdListener.
        return (VoiceAdListener) java.lang.reflect.Proxy.newProxyInstance(
                // 和被代理实现同一个classLoader
                VoiceAdListener.class.getClassLoader(),
                new Class[]{VoiceAdListener.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        try {
                            // 拦截被代理类， { VoiceAdListener } 声明的方法触发的回调
                            if (method.getDeclaringClass() == Object.class) {
                                // 触发正常方法代理
                                return method.invoke(this, args);
                            }
                            // 调用本地通知方法到远程实现
                            if (remoteListener != null) {
                                // 获取远程进程的实现 对象
                                Class<?> remoteListenerClass = remoteListener.getClass();
                                // 获取远程方法回调
                                Method remoteMethod = remoteListenerClass.getMethod(method.getName(), method.getParameterTypes());
                                // 触发远程方法回调
                                return remoteMethod.invoke(remoteListener, args);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached when no remote listener is registered yet or when forwarding
                        // throws, including a RemoteException wrapped by reflection; the call is
                        // then dropped.
                        return null;
                    }
                });
    }

    /**
     * Called by VoiceReadRemoteService on register and unregister; a later register replaces the
     * earlier listener, and null stops forwarding.
     */
    public void setRemoteListener(VoiceAdRemoteListener remoteListener) {
        this.remoteListener = remoteListener;
    }
}
