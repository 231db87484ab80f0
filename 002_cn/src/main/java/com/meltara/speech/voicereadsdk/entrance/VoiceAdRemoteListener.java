/*
 * Defines a Binder interface carrying the five VoiceAdListener callbacks across processes.
 * asInterface picks the side: in the Stub's own process callers get the Stub itself, elsewhere a
 * Proxy. Each Proxy call writes the interface token and its arguments into a parcel, sends it with
 * a fixed transaction code and waits for the reply. Stub.onTransact reads the arguments back in
 * the same order and calls the subclass. The two sides share only the descriptor, the transaction
 * codes and this write/read order, so all three must change together.
 */
package com.meltara.speech.voicereadsdk.entrance;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.meltara.speech.voicereadsdk.bean.AdReward;

/**
 * Binder form of VoiceAdListener: the host registers a Stub with the remote service, and the
 * remote process calls the host back through it.
 */
public interface VoiceAdRemoteListener extends IInterface {

    void onAdShow() throws RemoteException;

    void onAdClose() throws RemoteException;

    void onAdError(int code) throws RemoteException;

    /**
     * The Proxy waits for the host's answer; a null adReward is allowed and is sent as a 0 flag
     * with no reward fields.
     */
    AdReward getRewardInfo(float presentPrice, AdReward adReward, int taskId, boolean isForce) throws RemoteException;

    void onRewardVerify(String adId, float presentPrice, int skipType, boolean isComplete) throws RemoteException;

    /**
     * Host side: onTransact turns incoming parcels into calls on the subclass.
     */
    abstract class Stub extends Binder implements VoiceAdRemoteListener {

        /**
         * The Proxy writes this token at the start of every request, enforceInterface checks it,
         * and queryLocalInterface looks the Stub up by it, so both processes must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.meltara.speech.voicereadsdk.entrance.VoiceAdRemoteListener";

        public Stub() {
            // Registering the Stub under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it, so calls in the same process skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The Stub itself in its own process, else a Proxy that marshals each call.
         */
        public static VoiceAdRemoteListener asInterface(IBinder obj) {
            // A null binder gives a null listener, so callers must check the result.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof VoiceAdRemoteListener) {
                return (VoiceAdRemoteListener) iin;
            }
            // Each call wraps the binder in a new Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the system's interface query with the descriptor, before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onAdShow:
                    // Reads the token the Proxy wrote first and throws SecurityException when it
                    // differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    onAdShow();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAdClose:
                    data.enforceInterface(DESCRIPTOR);
                    onAdClose();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAdError:
                    data.enforceInterface(DESCRIPTOR);
                    onAdError(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getRewardInfo:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy writes them.
                    float presentPrice = data.readFloat();
                    AdReward adReward = (0 != data.readInt()) ? AdReward.CREATOR.createFromParcel(data) : null;
                    // Java evaluates arguments left to right, so taskId is read before the isForce
                    // flag, which matches the Proxy's write order. Example: the parcel holds 2.5f,
                    // 1, the reward, 7, 1, which gives price 2.5, a reward, taskId 7 and isForce
                    // true.
                    AdReward result = getRewardInfo(presentPrice, adReward, data.readInt(), 0 != data.readInt());
                    reply.writeNoException();
                    // A leading 1 or 0 marks whether a reward follows.
                    if (result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the reward as a return value for its
                        // writeToParcel.
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_onRewardVerify:
                    data.enforceInterface(DESCRIPTOR);
                    // The arguments are read left to right: adId, price, skipType, then isComplete
                    // as an int where any non-zero value means true.
                    onRewardVerify(data.readString(), data.readFloat(), data.readInt(), 0 != data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not handled here, including the system's own, go to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Remote side of the binder. Public, because the remote process calls its methods by
         * reflection (VoiceReadRemoteKernel.remoteTransformLocalListener).
         */
        public static class Proxy implements VoiceAdRemoteListener {

            private IBinder remote;

            /**
             * Package-private, so Proxies are made only through asInterface.
             */
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onAdShow() throws RemoteException {
                send(Stub.TRANSACTION_onAdShow, request());
            }

            @Override
            public void onAdClose() throws RemoteException {
                send(Stub.TRANSACTION_onAdClose, request());
            }

            @Override
            public void onAdError(int code) throws RemoteException {
                Parcel data = request();
                data.writeInt(code);
                send(Stub.TRANSACTION_onAdError, data);
            }

            @Override
            public AdReward getRewardInfo(float presentPrice, AdReward adReward, int taskId, boolean isForce) throws RemoteException {
                Parcel data = request();
                // getRewardInfo needs the reply after transact, so it does not go through send(),
                // which recycles the reply first.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeFloat(presentPrice);
                    if (adReward != null) {
                        data.writeInt(1);
                        adReward.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(taskId);
                    data.writeInt(isForce ? 1 : 0);
                    // Flag 0 makes the call synchronous, and the reply holds the exception status
                    // followed by the 1/0 reward flag.
                    remote.transact(Stub.TRANSACTION_getRewardInfo, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt()) ? AdReward.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Runs even when transact or readException throws, so both pooled parcels go
                    // back to the pool on every path.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRewardVerify(String adId, float presentPrice, int skipType, boolean isComplete) throws RemoteException {
                Parcel data = request();
                // This write order must match the reads in onTransact's onRewardVerify case.
                data.writeString(adId);
                data.writeFloat(presentPrice);
                data.writeInt(skipType);
                data.writeInt(isComplete ? 1 : 0);
                send(Stub.TRANSACTION_onRewardVerify, data);
            }

            /**
             * A data parcel that starts with the interface token.
             */
            private static Parcel request() {
                // The parcel comes from Android's pool; send() or getRewardInfo recycles it.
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
                    // Blocks until the Stub's onTransact returns; readException then rethrows any
                    // exception the Stub wrote.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Both processes must agree on every code; append new calls at the end.
         */
        static final int TRANSACTION_onAdShow = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onAdClose = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_onAdError = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * FIRST_CALL_TRANSACTION is 1, so the five calls use codes 1 to 5 in declaration order.
         */
        static final int TRANSACTION_getRewardInfo = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_onRewardVerify = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }
}
