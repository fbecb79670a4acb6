package app.continuation;

/**
 * A paused computation: resumeWith hands it a value, or a failure wrapped in an Outcome.
 */
public interface Continuation {

    TaskContext getContext();

    void resumeWith(Object result);
}
