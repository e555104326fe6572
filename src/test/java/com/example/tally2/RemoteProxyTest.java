package com.example.tally2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.remote.CaptureRemoteProxy;
import app.remote.ScanRemoteProxy;
import app.state.CustomSavedState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wrapper.RemoteStub;

@RunWith(RobolectricTestRunner.class)
public class RemoteProxyTest {
    private static final String TOKEN = "com.example.tally2.IScan";
    private final List<String> seen = new ArrayList<>();
    private final RemoteStub callback = new RemoteStub();
    private final RemoteStub metrics = new RemoteStub();
    private final RemoteStub answer = new RemoteStub();
    private final IBinder remote = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(TOKEN);
            IBinder first = data.readStrongBinder();
            String path = data.readString();
            String values = code == 7 ? data.readInt() + " " + data.readLong() : String.valueOf(data.readInt());
            IBinder last = data.dataAvail() > 0 ? data.readStrongBinder() : null;
            seen.add(code + " " + (first == callback) + " " + path + " " + values + " " + (last == metrics));
            if (path.equals("refused")) {
                reply.writeException(new SecurityException("refused"));
            } else {
                reply.writeNoException();
                reply.writeStrongBinder(answer);
            }
            return true;
        }
    };

    @Test
    public void eachCallArrivesUnderItsCodeAndReturnsTheReplysInterface() throws Exception {
        ScanRemoteProxy scan = new ScanRemoteProxy(remote, TOKEN, 0);
        CaptureRemoteProxy capture = new CaptureRemoteProxy(remote, TOKEN, 0);
        assertSame(answer, scan.queryDocument(callback, "a", 1));
        assertSame(answer, scan.queryDocumentWithCallback(callback, "b", 2, metrics));
        assertSame(answer, scan.requestPages(callback, "c", 3));
        assertSame(answer, scan.requestPagesWithTimeout(callback, "d", true, 5000L));
        assertSame(answer, capture.attachCallback(callback, "e", 4, metrics));
        assertSame(answer, capture.attachCallbackTimed(callback, "f", 6, metrics));
        scan.requestPagesWithTimeout(null, "g", false, 1L);
        assertEquals(List.of("2 true a 1 false", "8 true b 2 true", "4 true c 3 false", "7 true d 1 5000 false",
                "2 true e 4 true", "3 true f 6 true", "7 false g 0 1 false"), seen);
        assertThrows(SecurityException.class, () -> scan.queryDocument(callback, "refused", 1));
    }

    static final class Saved extends CustomSavedState {
        Saved(Parcelable superState) {
            super(superState);
        }

        Saved(Parcel in) {
            super(in, Saved.class.getClassLoader());
        }
    }

    private static Parcel written(CustomSavedState state) {
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void savedStateKeepsItsParentAndTurnsNoParentIntoEmptyState() {
        Bundle parent = new Bundle();
        parent.putString("page", "3");
        assertEquals("3", ((Bundle) new Saved(written(new Saved(parent))).superState).getString("page"));
        Saved empty = new Saved(CustomSavedState.EMPTY_STATE);
        assertNull(empty.superState);
        assertSame(CustomSavedState.EMPTY_STATE, new Saved(written(empty)).superState);
        assertSame(CustomSavedState.EMPTY_STATE, CustomSavedState.CREATOR.createFromParcel(written(empty)));
        assertThrows(IllegalArgumentException.class, () -> new Saved((Parcelable) null));
    }
}
