package app.tasks;

/**
 * A failure stored as a task's state, told apart from a value.
 */
public final class CompletedFailure {

    public final Throwable cause;

    public final boolean handled;

    public CompletedFailure(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled;
    }
}
