package async;

import java.util.concurrent.atomic.AtomicInteger;

import app.continuation.Continuation;
import app.continuation.TaskContext;
import app.outcome.Outcome;
import intrinsics.CoroutineState;

/**
 * Takes the answer of one call. An answer that comes before getResult is returned by it (a failure
 * is thrown); one that comes after resumes the delegate.
 */
public final class CancellableContinuation implements Continuation {

    private static final int UNDECIDED = 0;
    private static final int SUSPENDED = 1;
    private static final int RESUMED = 2;

    public final Continuation delegate;

    private final AtomicInteger decision = new AtomicInteger(UNDECIDED);

    private volatile Object result;

    public CancellableContinuation(Continuation delegate) {
        this.delegate = delegate;
    }

    // Nothing here cancels a call, so there is no parent to link the cancellation to.
    public void initCancellability() {
    }

    public Object getResult() {
        if (this.decision.compareAndSet(UNDECIDED, SUSPENDED)) {
            return CoroutineState.COROUTINE_SUSPENDED;
        }
        Throwable failure = Outcome.failureOf(this.result);
        if (failure instanceof RuntimeException) {
            throw (RuntimeException) failure;
        }
        if (failure != null) {
            throw new RuntimeException(failure);
        }
        return this.result;
    }

    @Override
    public TaskContext getContext() {
        return this.delegate.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        this.result = result;
        if (!this.decision.compareAndSet(UNDECIDED, RESUMED)) {
            this.delegate.resumeWith(result);
        }
    }
}
