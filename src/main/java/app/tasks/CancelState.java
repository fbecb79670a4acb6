package app.tasks;

/**
 * A state that runs its handler when the task is cancelled.
 */
public final class CancelState {

    public interface Handler {
        void invoke(Throwable cause);
    }

    public final Handler handler;

    public CancelState(Handler handler) {
        this.handler = handler;
    }
}
