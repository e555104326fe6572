package h;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.CustomSavedState;

/**
 * Reads a CustomSavedState written without a parent state: it comes back as EMPTY_STATE.
 */
public final class e0_2 implements Parcelable.Creator<CustomSavedState> {
    public final int kind;

    public e0_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final CustomSavedState createFromParcel(Parcel in) {
        if (in.readParcelable(null) != null) {
            throw new IllegalStateException("superState must be null");
        }
        return CustomSavedState.EMPTY_STATE;
    }

    @Override
    public final CustomSavedState[] newArray(int size) {
        return new CustomSavedState[size];
    }
}
