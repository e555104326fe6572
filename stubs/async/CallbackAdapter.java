package async;

import app.util.l_2;

/** Stand-in for Play services' OnSuccessListener, handing the result to a function. */
public final class CallbackAdapter {
    private final l_2 function;

    public CallbackAdapter(l_2 function) {
        this.function = function;
    }

    public void onSuccess(Object result) {
        function.f(result);
    }
}
