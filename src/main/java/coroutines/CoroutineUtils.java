package coroutines;

import app.continuation.Continuation;
import app.continuation.TaskContext;
import app.frames.BaseContinuation;
import app.runtime.DispatchedContinuation;

public final class CoroutineUtils {

    // A caller's continuation whose context names a dispatcher is resumed through it.
    public static Continuation intercept(Continuation continuation) {
        TaskContext context = continuation.getContext();
        if (continuation instanceof BaseContinuation && context.dispatcher != null) {
            return new DispatchedContinuation(context.dispatcher, (BaseContinuation) continuation);
        }
        return continuation;
    }

    // Called when a call returns COROUTINE_SUSPENDED; its continuation stays with the pending
    // answer, so nothing more is kept here.
    public static void onSuspended(Continuation continuation) {
    }
}
