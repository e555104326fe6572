package async;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

/**
 * The scanner's success listener: hands the task's result to a function.
 */
public final class CallbackAdapter implements OnSuccessListener {
    private final Function1 function;

    public CallbackAdapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result is passed on without a cast, so the function must accept whatever type the
        // task yields.
        function.invoke(result);
    }
}
