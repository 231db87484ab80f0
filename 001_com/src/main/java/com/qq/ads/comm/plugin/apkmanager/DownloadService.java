/*
 * Defines a Binder IPC contract for managing APK download tasks, with a client side and a service
 * side that must agree exactly on how each call is encoded. Stub is the service side: asInterface
 * hands callers either the local Stub itself or a Proxy around a remote binder. onTransact decodes
 * each incoming call by its transaction code and invokes the abstract methods a subclass
 * implements. Proxy is the client side: every method writes the interface token and its arguments
 * into a pooled Parcel, makes a synchronous transact, and reads an exception header and then the
 * result. Nullable task objects travel behind a 1/0 presence flag, and booleans travel as ints.
 * When transact reports the call was unhandled and a static default implementation is set, Proxy
 * hands the call to that object instead.
 */
package com.qq.ads.comm.plugin.apkmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Contract shared by the local implementation, the Stub dispatcher and the Proxy; every method
 * declares RemoteException because a caller may be talking to another process through Proxy.
 */
public interface DownloadService extends IInterface{

    /**
     * A null task is sent as a 0 flag and reaches the implementation as null; the returned int is
     * passed back unchanged through writeInt/readInt.
     */
    int addTask(ApkDownloadTask task) throws RemoteException;

    /**
     * Same nullable-task encoding as addTask; the int result crosses the boundary as is.
     */
    int updateTask(ApkDownloadTask newTask) throws RemoteException;

    int getTaskId(String url) throws RemoteException;

    /**
     * Arguments are marshalled as a string followed by an int, and both sides must keep that
     * order.
     */
    int queryState(String key, int versionCode) throws RemoteException;

    /**
     * Over IPC the list is rebuilt on the client as a new ArrayList from the typed list the Stub
     * writes.
     */
    List<ApkDownloadTask> getAllTasks() throws RemoteException;

    List<ApkDownloadTask> getPendingTasks() throws RemoteException;

    List<ApkDownloadTask> getRunningTasks() throws RemoteException;

    /**
     * May return null; the Stub encodes that as a 0 flag and Proxy decodes it back to null.
     */
    ApkDownloadTask getTask(String key) throws RemoteException;

    ApkDownloadTask getTaskById(int taskId) throws RemoteException;

    int getStatus(String url) throws RemoteException;

    /**
     * Booleans in this interface cross the process boundary as ints, 1 for true and 0 for false.
     */
    boolean isDownloading(int apkDownloadId) throws RemoteException;

    boolean isCompleted(int apkDownloadId) throws RemoteException;

    boolean checkVersion(String key, int versionCode) throws RemoteException;

    boolean cancelTask(String key) throws RemoteException;

    boolean deleteTask(ApkDownloadTask task)  throws RemoteException;

    boolean pauseTask(ApkDownloadTask task) throws RemoteException;

    /**
     * Marshalled as int, string, int in that order; the Stub reads them back in the same sequence.
     */
    boolean updateTaskField(int downloadId, String fieldName, int value) throws RemoteException;

    /**
     * Marshalled as int, int, then a long for the finished amount, so values larger than an int
     * fit without truncation.
     */
    boolean updateProgress(int downloadId, int state, long finished) throws RemoteException;

    /**
     * Service-side base class: a concrete subclass supplies the DownloadService methods, and this
     * class turns incoming Binder transactions into calls on them.
     */
    abstract class Stub extends Binder implements DownloadService {

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // callers in the same process get the object directly and skip Parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }
        /**
         * Token that Proxy writes at the start of every request and that onTransact checks with
         * enforceInterface; both processes must use the identical string or every call is
         * rejected.
         */
        private static final String DESCRIPTOR = "com.qq.e.comm.plugin.apkmanager.IDownloadService";

        /**
         * Returns null for a null binder, the Stub itself when the binder lives in this process,
         * and otherwise a new Proxy that forwards calls over IPC.
         */
        public static DownloadService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns the object attached in the constructor only for a local
            // binder; for a remote one it returns null.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards against a different interface having been attached under
            // the same descriptor.
            if (local != null && local instanceof DownloadService) {
                return (DownloadService) local;
            }
            // A new Proxy is created on every call; Proxy objects keep no state apart from the
            // binder.
            return new DownloadService.Stub.Proxy(binder);
        }

        /**
         * Returns the static fallback that Proxy consults when transact returns false; it is null
         * until some code assigns Proxy.sDefaultImpl.
         */
        public static DownloadService getDefaultImpl() {
            return DownloadService.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // On the service side the Binder is this object itself; Proxy returns its remote
            // binder instead.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The system sends INTERFACE_TRANSACTION to ask a binder for its descriptor, so it is
            // answered before the switch and without enforceInterface.
            if ((code == INTERFACE_TRANSACTION)) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Every case follows the same protocol: check the token, read the arguments in the
            // order Proxy wrote them, call the implementation, then write the no-exception header
            // before the result. The header must come first because Proxy calls readException
            // before it reads the value.
            switch (code) {
                case TRANSACTION_getTaskId:
                    // enforceInterface consumes the token Proxy wrote and throws SecurityException
                    // if it differs from DESCRIPTOR, so a request built for another interface is
                    // never dispatched.
                    data.enforceInterface(DESCRIPTOR);
                    int taskId = getTaskId(data.readString());
                    reply.writeNoException();
                    reply.writeInt(taskId);
                    return true;
                case TRANSACTION_getStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int status = getStatus(data.readString());
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                case TRANSACTION_getAllTasks:
                    data.enforceInterface(DESCRIPTOR);
                    List<ApkDownloadTask> _result0 = getAllTasks();
                    reply.writeNoException();
                    // writeTypedList writes the element count followed by each element, or -1 for
                    // a null list, which createTypedArrayList on the Proxy side turns back into
                    // null.
                    reply.writeTypedList(_result0);
                    return true;
                case TRANSACTION_getPendingTasks:
                    data.enforceInterface(DESCRIPTOR);
                    List<ApkDownloadTask> _result = getPendingTasks();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                case TRANSACTION_getRunningTasks:
                    data.enforceInterface(DESCRIPTOR);
                    List<ApkDownloadTask> _result2 = getRunningTasks();
                    reply.writeNoException();
                    reply.writeTypedList(_result2);
                    return true;
                case TRANSACTION_getTask:
                    data.enforceInterface(DESCRIPTOR);
                    ApkDownloadTask _result3 = getTask(data.readString());
                    reply.writeNoException();
                    // A 1/0 presence flag comes before the task, so Proxy.getTask can tell a
                    // missing task from an encoded one without reading past the end of the reply.
                    if ((_result3 != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the Parcelable it is being written
                        // as a return value, which some implementations use to release resources
                        // after writing.
                        _result3.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getTaskById:
                    data.enforceInterface(DESCRIPTOR);
                    ApkDownloadTask _result4 = getTaskById(data.readInt());
                    reply.writeNoException();
                    if ((_result4 != null)) {
                        reply.writeInt(1);
                        // Same flag-then-object encoding as getTask, so the Proxy decoding code is
                        // identical for both.
                        _result4.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_addTask:
                    data.enforceInterface(DESCRIPTOR);
                    ApkDownloadTask _arg0;
                    // Mirrors Proxy.addTask: a 0 flag means the caller passed null, so the
                    // implementation must accept a null task.
                    if ((0 != data.readInt())) {
                        _arg0 = ApkDownloadTask.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int id = addTask(_arg0);
                    reply.writeNoException();
                    reply.writeInt(id);
                    return true;
                case TRANSACTION_updateTask:
                    data.enforceInterface(DESCRIPTOR);
                    ApkDownloadTask _arg2;
                    // Uses the same nullable decoding as addTask; on a 0 flag the task body is
                    // never read.
                    if ((0 != data.readInt())) {
                        _arg2 = ApkDownloadTask.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    int _result6 = updateTask(_arg2);
                    reply.writeNoException();
                    reply.writeInt(_result6);
                    return true;
                case TRANSACTION_queryState:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so readString runs before readInt,
                    // which matches Proxy writing key before versionCode. Reordering the
                    // parameters here without changing Proxy would mis-decode the Parcel.
                    int state = queryState(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case TRANSACTION_isDownloading:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result7 = isDownloading(data.readInt());
                    reply.writeNoException();
                    // true is written as 1 and false as 0; Proxy treats any non-zero value as
                    // true.
                    reply.writeInt(((_result7) ? 1 : 0));
                    return true;
                case TRANSACTION_isCompleted:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result8 = isCompleted(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(((_result8) ? 1 : 0));
                    return true;
                case TRANSACTION_checkVersion:
                    data.enforceInterface(DESCRIPTOR);
                    // As with queryState, the left-to-right reads match Proxy.checkVersion writing
                    // the string first and the int second.
                    boolean _result9 = checkVersion(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(((_result9) ? 1 : 0));
                    return true;
                case TRANSACTION_cancelTask:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result10 = cancelTask(data.readString());
                    reply.writeNoException();
                    reply.writeInt(((_result10) ? 1 : 0));
                    return true;
                case TRANSACTION_deleteTask:
                    data.enforceInterface(DESCRIPTOR);
                    ApkDownloadTask _arg4;
                    // Same 1/0 flag decoding as addTask, so deleteTask can also receive null.
                    if ((0 != data.readInt())) {
                        _arg4 = ApkDownloadTask.CREATOR.createFromParcel(data);
                    } else {
                        _arg4 = null;
                    }
                    boolean _result11 = deleteTask(_arg4);
                    reply.writeNoException();
                    reply.writeInt(((_result11) ? 1 : 0));
                    return true;
                case TRANSACTION_pauseTask:
                    data.enforceInterface(DESCRIPTOR);
                    ApkDownloadTask _arg5;
                    // pauseTask uses the same nullable-task decoding; the argument is null
                    // whenever the flag is 0.
                    if ((0 != data.readInt())) {
                        _arg5 = ApkDownloadTask.CREATOR.createFromParcel(data);
                    } else {
                        _arg5 = null;
                    }
                    boolean _result12 = pauseTask(_arg5);
                    reply.writeNoException();
                    reply.writeInt(((_result12) ? 1 : 0));
                    return true;
                case TRANSACTION_updateTaskField:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads int, string, int from left to right, matching Proxy.updateTaskField,
                    // which writes downloadId, fieldName, value.
                    boolean fieldUpdated = updateTaskField(data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(fieldUpdated ? 1 : 0);
                    return true;
                case TRANSACTION_updateProgress:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads int, int and then long; if the long were read as an int, the remaining
                    // four bytes would shift every later read out of step.
                    boolean progressUpdated = updateProgress(data.readInt(), data.readInt(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(progressUpdated ? 1 : 0);
                    return true;
                default:
                    // Codes not handled here go to Binder.onTransact, which handles the system
                    // codes and returns false otherwise. Proxy's transact then returns false,
                    // which triggers the sDefaultImpl fallback.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation: each method marshals its arguments, blocks on
         * remote.transact, and decodes the reply that the matching Stub case produced.
         */
        private static class Proxy implements DownloadService {

            /**
             * Binder of the service object; every call is sent through it.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public int getTaskId(String objectUrl) throws RemoteException {
                // Parcels come from a shared pool and must be recycled exactly once; the finally
                // block recycles them on every path, including the fallback return and thrown
                // exceptions.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(objectUrl);
                    // Flags 0 makes this a synchronous two-way call, so the thread blocks until
                    // the service writes a reply.
                    boolean _status = remote.transact(Stub.TRANSACTION_getTaskId, data, reply, 0);
                    // A false return means the far side did not handle the code. The call is then
                    // repeated on the static default implementation if one is set, otherwise the
                    // reply is read as usual.
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().getTaskId(objectUrl);
                    }
                    // readException consumes the header the Stub wrote and rethrows any exception
                    // it carries, such as a SecurityException raised by enforceInterface.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatus(String objectUrl) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(objectUrl);
                    boolean _status = remote.transact(Stub.TRANSACTION_getStatus, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().getStatus(objectUrl);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int addTask(ApkDownloadTask task) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 flag lets the Stub rebuild null as null, and the task body follows
                    // only after a 1.
                    if ((task != null)) {
                        data.writeInt(1);
                        // Flags 0 marks this as an argument rather than a return value, unlike the
                        // Stub's replies.
                        task.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = remote.transact(Stub.TRANSACTION_addTask, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().addTask(task);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int updateTask(ApkDownloadTask newTask) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((newTask != null)) {
                        data.writeInt(1);
                        // Same flag-then-body layout the Stub case for updateTask expects.
                        newTask.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = remote.transact(Stub.TRANSACTION_updateTask, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().updateTask(newTask);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes key then versionCode, the order onTransact reads for queryState.
             */
            @Override
            public int queryState(String key, int versionCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeInt(versionCode);
                    // The fallback below receives the original key and versionCode, not the
                    // Parcel, so it does not depend on what was already written.
                    boolean _status = remote.transact(Stub.TRANSACTION_queryState, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().queryState(key, versionCode);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<ApkDownloadTask> getAllTasks() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_getAllTasks, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().getAllTasks();
                    }
                    reply.readException();
                    // The list is rebuilt with ApkDownloadTask.CREATOR, so the caller receives
                    // copies made from the reply, not the service's own objects.
                    return reply.createTypedArrayList(ApkDownloadTask.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<ApkDownloadTask> getPendingTasks() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_getPendingTasks, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().getPendingTasks();
                    }
                    reply.readException();
                    // Uses the same typed-list decoding as getAllTasks; a -1 length written for a
                    // null list yields null.
                    return reply.createTypedArrayList(ApkDownloadTask.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<ApkDownloadTask> getRunningTasks() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_getRunningTasks, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().getRunningTasks();
                    }
                    reply.readException();
                    // Same decoding as getPendingTasks, so an empty list and a null list stay
                    // distinct for the caller.
                    return reply.createTypedArrayList(ApkDownloadTask.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ApkDownloadTask getTask(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    boolean _status = remote.transact(Stub.TRANSACTION_getTask, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().getTask(url);
                    }
                    reply.readException();
                    ApkDownloadTask _result;
                    // Reads the presence flag the Stub wrote before the task; 0 means the service
                    // returned null.
                    if ((0 != reply.readInt())) {
                        _result = ApkDownloadTask.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ApkDownloadTask getTaskById(int downloadId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(downloadId);
                    boolean _status = remote.transact(Stub.TRANSACTION_getTaskById, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().getTaskById(downloadId);
                    }
                    reply.readException();
                    ApkDownloadTask _result;
                    // Same flag decoding as getTask, here for a lookup by integer id.
                    if ((0 != reply.readInt())) {
                        _result = ApkDownloadTask.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDownloading(int apkDownloadId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apkDownloadId);
                    boolean _status = remote.transact(Stub.TRANSACTION_isDownloading, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().isDownloading(apkDownloadId);
                    }
                    reply.readException();
                    // Any non-zero int counts as true, matching the Stub writing 1 for true.
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isCompleted(int apkDownloadId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apkDownloadId);
                    boolean _status = remote.transact(Stub.TRANSACTION_isCompleted, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().isCompleted(apkDownloadId);
                    }
                    reply.readException();
                    // Decodes the boolean the same way as isDownloading.
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkVersion(String key, int versionCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // Writes the string before the int because the Stub case reads them in that
                    // order.
                    data.writeInt(versionCode);
                    boolean _status = remote.transact(Stub.TRANSACTION_checkVersion, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().checkVersion(key, versionCode);
                    }
                    reply.readException();
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder so that asInterface on this binder in another
                // component yields a new Proxy to the same service.
                return remote;
            }

            /**
             * Shared fallback for every Proxy instance; since it is public and static, any code
             * can set it, and every proxy reads it on each unhandled transact.
             */
            public static DownloadService sDefaultImpl;

            @Override
            public boolean cancelTask(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    boolean _status = remote.transact(Stub.TRANSACTION_cancelTask, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().cancelTask(url);
                    }
                    reply.readException();
                    // The result is decoded as a boolean flag like the other boolean methods.
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean deleteTask(ApkDownloadTask task) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((task != null)) {
                        data.writeInt(1);
                        // Same nullable-task encoding as addTask; the Stub's deleteTask case reads
                        // the flag first.
                        task.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = remote.transact(Stub.TRANSACTION_deleteTask, data, reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().deleteTask(task);
                    }
                    reply.readException();
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean pauseTask(ApkDownloadTask task) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (task != null) {
                        _data.writeInt(1);
                        // Same flag-then-body encoding; the Stub passes null to pauseTask when the
                        // flag is 0.
                        task.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(Stub.TRANSACTION_pauseTask, _data, _reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().pauseTask(task);
                    }
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean updateTaskField(int downloadId, String fieldName, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Write order downloadId, fieldName, value must match the Stub's left-to-right
                    // reads.
                    _data.writeInt(downloadId);
                    _data.writeString(fieldName);
                    _data.writeInt(value);
                    boolean _status = remote.transact(Stub.TRANSACTION_updateTaskField, _data, _reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().updateTaskField(downloadId, fieldName, value);
                    }
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean updateProgress(int downloadId, int state, long finished) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(downloadId);
                    _data.writeInt(state);
                    // A long takes eight bytes in the Parcel; the Stub reads it with readLong to
                    // stay in step.
                    _data.writeLong(finished);
                    boolean _status = remote.transact(Stub.TRANSACTION_updateProgress, _data, _reply, 0);
                    if (!_status && DownloadService.Stub.getDefaultImpl() != null) {
                        return DownloadService.Stub.getDefaultImpl().updateProgress(downloadId, state, finished);
                    }
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION, which is 1, so getTaskId is 1
         * and updateProgress is 1 + 17 = 18. Both processes must use the same numbering, so
         * reordering or inserting codes breaks calls between peers built with different tables.
         */
        static final int TRANSACTION_getTaskId = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_getAllTasks = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_getPendingTasks = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_getRunningTasks = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_getTask = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_getTaskById = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_addTask = (IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_updateTask = (IBinder.FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_queryState = (IBinder.FIRST_CALL_TRANSACTION + 9);

        static final int TRANSACTION_isDownloading = (IBinder.FIRST_CALL_TRANSACTION + 10);

        static final int TRANSACTION_isCompleted = (IBinder.FIRST_CALL_TRANSACTION + 11);

        static final int TRANSACTION_checkVersion = (IBinder.FIRST_CALL_TRANSACTION + 12);

        static final int TRANSACTION_cancelTask = (IBinder.FIRST_CALL_TRANSACTION + 13);

        static final int TRANSACTION_deleteTask = (IBinder.FIRST_CALL_TRANSACTION + 14);

        static final int TRANSACTION_pauseTask = (IBinder.FIRST_CALL_TRANSACTION + 15);

        static final int TRANSACTION_updateTaskField = (IBinder.FIRST_CALL_TRANSACTION + 16);

        /**
         * Last code in use; a new method needs a fresh offset here plus matching cases in
         * onTransact and Proxy.
         */
        static final int TRANSACTION_updateProgress = (IBinder.FIRST_CALL_TRANSACTION + 17);
    }
}
