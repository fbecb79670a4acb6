package app.continuation;

import app.tasks.TaskDispatcher;

/**
 * What a continuation runs with: the dispatcher that resumes it (null resumes inline) and the
 * element it sets as this thread's context while it runs.
 */
public final class TaskContext {

    public final TaskDispatcher dispatcher;

    public final Object element;

    public TaskContext(TaskDispatcher dispatcher, Object element) {
        this.dispatcher = dispatcher;
        this.element = element;
    }
}
