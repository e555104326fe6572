package wrapper;

import android.os.Binder;
import android.os.IBinder;

/**
 * A local binder that is a RemoteInterface, and the way from a binder to its interface.
 */
public class RemoteStub extends Binder implements RemoteInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }

    /** Null for null, the local interface of an in-process binder, else one that wraps the binder. */
    public static RemoteInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder in this process is returned as it is, without a wrapper.
        if (binder instanceof RemoteInterface) {
            return (RemoteInterface) binder;
        }
        // Any other binder is wrapped in a lambda whose asBinder returns that binder.
        return () -> binder;
    }
}
