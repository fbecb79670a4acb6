package app.tasks;

import java.util.concurrent.CancellationException;

import app.continuation.Continuation;
import app.outcome.Outcome;
import app.runtime.DispatchedContinuation;

/**
 * A resume handed to a dispatcher or queued on an event loop: run() takes the stored state and
 * resumes the wrapped continuation with it, a CompletedFailure as a failure.
 */
public abstract class ResumableTask implements Runnable {

    public int resumeMode;

    public ResumableTask(int resumeMode) {
        this.resumeMode = resumeMode;
    }

    public abstract Continuation asContinuation();

    public abstract Object takeState();

    public abstract void cancelCompletion(Object state, CancellationException cause);

    @Override
    public final void run() {
        Continuation continuation = asContinuation();
        if (continuation instanceof DispatchedContinuation) {
            continuation = ((DispatchedContinuation) continuation).continuation;
        }
        try {
            Object state = takeState();
            if (state instanceof CompletedFailure) {
                state = new Outcome(((CompletedFailure) state).cause);
            }
            continuation.resumeWith(state);
        } catch (Throwable exception) {
            handleFatalException(exception, null);
        }
    }

    // A failure that no continuation can take goes to the thread's handler.
    public void handleFatalException(Throwable exception, Throwable finallyException) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
