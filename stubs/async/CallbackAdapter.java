package async;

import kotlin.jvm.functions.Function1;

/** Stand-in for Play services' OnSuccessListener, handing the result to a function. */
public final class CallbackAdapter {
    private final Function1 function;

    public CallbackAdapter(Function1 function) {
        this.function = function;
    }

    public void onSuccess(Object result) {
        function.invoke(result);
    }
}
