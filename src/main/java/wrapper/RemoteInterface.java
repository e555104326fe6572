package wrapper;

import android.os.IInterface;

/**
 * An interface that the remote calls hand over and return.
 */
public interface RemoteInterface extends IInterface {
}
