package app.context;

import app.continuation.TaskContext;

/**
 * Sets a context's element as this thread's current one while a continuation runs.
 */
public final class ThreadContextHelper {

    public static final ThreadLocal<Object> current = new ThreadLocal<>();

    public static Object countThreadContext(TaskContext context) {
        return context.element;
    }

    // Returns the element it replaces.
    public static Object updateThreadContext(TaskContext context, Object countOrElement) {
        Object oldValue = current.get();
        current.set(countOrElement);
        return oldValue;
    }

    public static void restoreThreadContext(TaskContext context, Object oldValue) {
        current.set(oldValue);
    }
}
