package app.state;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a CustomSavedState written without a parent state: it comes back as EMPTY_STATE.
 */
public final class CustomSavedStateCreator implements Parcelable.Creator<CustomSavedState> {
    @Override
    public final CustomSavedState createFromParcel(Parcel in) {
        // Only a null parent state is accepted. Anything else throws rather than being dropped.
        if (in.readParcelable(null) != null) {
            throw new IllegalStateException("superState must be null");
        }
        // Every read returns the one shared instance.
        return CustomSavedState.EMPTY_STATE;
    }

    @Override
    public final CustomSavedState[] newArray(int size) {
        return new CustomSavedState[size];
    }
}
