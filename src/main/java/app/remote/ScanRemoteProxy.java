/*
 * Client-side proxy for a second remote binder service. Each method writes a callback binder and a
 * path, then its own extra values, sends the parcel with transact under its own code (2, 8, 4 or
 * 7), and wraps the binder in the returned parcel as a RemoteInterface. The receiving side must
 * read the fields in the same order they are written here.
 */
package app.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.RemoteBinderProxy;
import parcel.ParcelWriter;
import wrapper.RemoteInterface;
import wrapper.RemoteStub;

public final class ScanRemoteProxy extends RemoteBinderProxy {
    public ScanRemoteProxy(IBinder remote, String descriptor, int flags) {
        super(remote, descriptor, flags);
    }

    public final RemoteInterface queryDocument(RemoteStub callback, String path, int pageIndex) throws RemoteException {
        Parcel p = obtainParcel();
        ParcelWriter.writeBinder(p, callback);
        p.writeString(path);
        p.writeInt(pageIndex);
        p = transact(2, p);
        RemoteInterface remoteInterface = RemoteStub.asInterface(p.readStrongBinder());
        p.recycle();
        return remoteInterface;
    }

    public final RemoteInterface queryDocumentWithCallback(RemoteStub callback, String path, int pageIndex, RemoteStub metrics) throws RemoteException {
        Parcel p = obtainParcel();
        ParcelWriter.writeBinder(p, callback);
        p.writeString(path);
        p.writeInt(pageIndex);
        ParcelWriter.writeBinder(p, metrics);
        // Extends queryDocument's layout with a trailing metrics binder and uses its own code, so
        // the receiver can tell the two calls apart.
        p = transact(8, p);
        RemoteInterface remoteInterface = RemoteStub.asInterface(p.readStrongBinder());
        p.recycle();
        return remoteInterface;
    }

    public final RemoteInterface requestPages(RemoteStub callback, String path, int pageIndex) throws RemoteException {
        Parcel p = obtainParcel();
        ParcelWriter.writeBinder(p, callback);
        p.writeString(path);
        p.writeInt(pageIndex);
        p = transact(4, p);
        RemoteInterface remoteInterface = RemoteStub.asInterface(p.readStrongBinder());
        p.recycle();
        return remoteInterface;
    }

    public final RemoteInterface requestPagesWithTimeout(RemoteStub callback, String path, boolean enabled, long timeout) throws RemoteException {
        Parcel p = obtainParcel();
        ParcelWriter.writeBinder(p, callback);
        p.writeString(path);
        // The boolean travels as an int, 1 for true and 0 for false, followed by the timeout as a
        // 64-bit long; the receiver must read the int before the long.
        p.writeInt(enabled ? 1 : 0);
        p.writeLong(timeout);
        p = transact(7, p);
        RemoteInterface remoteInterface = RemoteStub.asInterface(p.readStrongBinder());
        p.recycle();
        return remoteInterface;
    }
}
