package binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the remote proxies: each request starts with the interface token, and each reply is
 * checked for an exception before it is read.
 */
public class RemoteBinderProxy {
    private final IBinder remote;
    private final String descriptor;
    private final int flags;

    public RemoteBinderProxy(IBinder remote, String descriptor, int flags) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.flags = flags;
    }

    protected final Parcel obtainParcel() {
        Parcel data = Parcel.obtain();
        // Every request starts with the descriptor, so the remote side can check which interface
        // is being called.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Sends the request, recycles it and returns the reply; an exception in the reply is thrown. */
    protected final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, flags);
            // An exception that the remote side wrote into the reply is thrown before any data is
            // read.
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException exception) {
            // On failure the reply is recycled here. On success the caller owns it and must
            // recycle it.
            reply.recycle();
            throw exception;
        } finally {
            // The request is always recycled, so callers must not use data after transact.
            data.recycle();
        }
    }
}
