package com.meltara.speech.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.meltara.speech.voicereadsdk.bean.AdSlot;
import com.meltara.speech.voicereadsdk.bean.ReportDependData;
import com.meltara.speech.voicereadsdk.bean.VoiceConfig;
import com.meltara.speech.voicereadsdk.entrance.VoiceAdRemoteListener;

/**
 * Interface of VoiceReadRemoteService, which runs in its own process: the host sends its global
 * data and registers its ad listener through it.
 */
public interface IVoiceAdRemoteService extends IInterface {

    /**
     * Across processes the service gets copies of the three values. In the same process,
     * asInterface returns the Stub itself, which gets these very objects.
     */
    void updateGlobalData(AdSlot adSlot, VoiceConfig voiceConfig, ReportDependData reportDependData) throws RemoteException;

    /**
     * Only the listener's binder is sent, so it must be a binder object such as a
     * VoiceAdRemoteListener.Stub.
     */
    void registerListener(VoiceAdRemoteListener listener) throws RemoteException;

    void unregisterListener(VoiceAdRemoteListener listener) throws RemoteException;

    /**
     * Service side: onTransact turns incoming parcels into calls on the subclass.
     */
    abstract class Stub extends Binder implements IVoiceAdRemoteService {

        /**
         * Must be the same in both processes; enforceInterface rejects parcels that carry another
         * token.
         */
        private static final String DESCRIPTOR = "com.meltara.speech.aidl.IVoiceAdRemoteService";

        public Stub() {
            // Lets queryLocalInterface find this object, so callers in the same process skip the
            // Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The Stub itself in its own process, else a Proxy that marshals each call.
         */
        public static IVoiceAdRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVoiceAdRemoteService) {
                return (IVoiceAdRemoteService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface the binder implements, and the descriptor
            // is the answer.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_updateGlobalData:
                    // Throws SecurityException when the token is missing or differs.
                    data.enforceInterface(DESCRIPTOR);
                    // Each value is preceded by 1, or is a single 0 for null, in the Proxy's order.
                    AdSlot adSlot = (0 != data.readInt()) ? AdSlot.CREATOR.createFromParcel(data) : null;
                    VoiceConfig voiceConfig = (0 != data.readInt()) ? VoiceConfig.CREATOR.createFromParcel(data) : null;
                    ReportDependData reportDependData = (0 != data.readInt()) ? ReportDependData.CREATOR.createFromParcel(data) : null;
                    updateGlobalData(adSlot, voiceConfig, reportDependData);
                    // The no-exception marker goes first in the reply, where the Proxy's
                    // readException looks for it.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null listener.
                    registerListener(VoiceAdRemoteListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterListener(VoiceAdRemoteListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Binder handles its system codes and returns false for any other unknown
                    // code.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of the binder, used by the host process.
         */
        private static class Proxy implements IVoiceAdRemoteService {

            /**
             * If the service process has died, transact throws DeadObjectException, which is a
             * RemoteException.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void updateGlobalData(AdSlot adSlot, VoiceConfig voiceConfig, ReportDependData reportDependData) throws RemoteException {
                Parcel data = request();
                writeNullable(data, adSlot);
                writeNullable(data, voiceConfig);
                writeNullable(data, reportDependData);
                send(Stub.TRANSACTION_updateGlobalData, data);
            }

            /**
             * The listener crosses as its binder, so the service can call back into this process.
             */
            @Override
            public void registerListener(VoiceAdRemoteListener listener) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                send(Stub.TRANSACTION_registerListener, data);
            }

            @Override
            public void unregisterListener(VoiceAdRemoteListener listener) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                send(Stub.TRANSACTION_unregisterListener, data);
            }

            /**
             * A data parcel that starts with the interface token.
             */
            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Transacts a call that returns nothing, rethrows what the remote side threw, and
             * recycles both parcels.
             */
            private void send(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make it a two-way call that waits for the reply.
                    remote.transact(code, data, reply, 0);
                    // Nothing follows the exception marker, since all three calls return void.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes 1 and the value, or a single 0 for null, as onTransact reads it.
             */
            private static void writeNullable(Parcel data, android.os.Parcelable value) {
                if (value != null) {
                    data.writeInt(1);
                    // Flags 0 because the value is an argument, not a return value.
                    value.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }
        }

        /**
         * Both processes must agree on every code; append new calls at the end.
         */
        static final int TRANSACTION_updateGlobalData = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
