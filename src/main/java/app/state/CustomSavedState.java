/*
 * Parcelable base state that holds a parent state and writes it as one nested parcelable.
 * EMPTY_STATE stands for "no parent": the wrapping constructor stores it as null, reading a null
 * back from a parcel yields EMPTY_STATE, and a direct null is rejected.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class CustomSavedState implements Parcelable {
    public static final EmptyState EMPTY_STATE = new EmptyState();
    public static final Parcelable.Creator<CustomSavedState> CREATOR = new CustomSavedStateCreator();
    public final Parcelable superState;

    public CustomSavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        // The empty sentinel is stored as null.
        this.superState = superState == EMPTY_STATE ? null : superState;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }

    public CustomSavedState() {
        superState = null;
    }

    public CustomSavedState(Parcel in, ClassLoader loader) {
        Parcelable superState = in.readParcelable(loader);
        this.superState = superState == null ? EMPTY_STATE : superState;
    }
}
