package d;

import android.content.Intent;

/** Stand-in for AndroidX's ActivityResult: the result code and data of a started activity. */
public final class a_2 {
    public final int d;
    public final Intent e;

    public a_2(int resultCode, Intent data) {
        this.d = resultCode;
        this.e = data;
    }
}
