package parcel;

import android.os.Parcel;

import wrapper.RemoteStub;

/**
 * Writes the binders of the remote calls.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Writes the stub as a strong binder; null is written as null. */
    public static void writeBinder(Parcel parcel, RemoteStub stub) {
        // The stub is itself a Binder, so it is written directly.
        parcel.writeStrongBinder(stub);
    }
}
