/*
 * Client-side calls to a remote binder service. Each method packs its arguments into a parcel from
 * obtainParcel, sends it with transact under a fixed code (2 or 3), and wraps the binder read from
 * the returned parcel as a RemoteInterface.
 */
package app.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.RemoteBinderProxy;
import parcel.ParcelWriter;
import wrapper.RemoteInterface;
import wrapper.RemoteStub;

public final class CaptureRemoteProxy extends RemoteBinderProxy {
    public CaptureRemoteProxy(IBinder remote, String descriptor, int flags) {
        super(remote, descriptor, flags);
    }

    public final RemoteInterface attachCallback(RemoteStub callback, String path, int pageIndex, RemoteStub metrics) throws RemoteException {
        Parcel p = obtainParcel();
        ParcelWriter.writeBinder(p, callback);
        p.writeString(path);
        p.writeInt(pageIndex);
        ParcelWriter.writeBinder(p, metrics);
        // Parcels are read sequentially, so the receiver must read binder, string, int, binder in
        // exactly this write order.
        p = transact(2, p);
        RemoteInterface remoteInterface = RemoteStub.asInterface(p.readStrongBinder());
        p.recycle();
        return remoteInterface;
    }

    public final RemoteInterface attachCallbackTimed(RemoteStub callback, String path, int timeout, RemoteStub metrics) throws RemoteException {
        Parcel p = obtainParcel();
        ParcelWriter.writeBinder(p, callback);
        p.writeString(path);
        p.writeInt(timeout);
        ParcelWriter.writeBinder(p, metrics);
        // Same layout as attachCallback; only the code differs, so the receiver alone decides how
        // the int is used.
        p = transact(3, p);
        RemoteInterface remoteInterface = RemoteStub.asInterface(p.readStrongBinder());
        p.recycle();
        return remoteInterface;
    }
}
