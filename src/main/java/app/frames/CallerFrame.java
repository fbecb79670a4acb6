package app.frames;

/**
 * One frame of a chain of continuations, walked from callee to caller.
 */
public interface CallerFrame {

    CallerFrame getCallerFrame();

    StackTraceElement getStackTraceElement();
}
