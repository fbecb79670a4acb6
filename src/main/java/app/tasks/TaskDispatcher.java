package app.tasks;

import java.util.concurrent.Executor;

import app.continuation.TaskContext;

/**
 * Runs tasks on its executor; without one, tasks run inline on the resuming thread.
 */
public class TaskDispatcher {

    public final Executor executor;

    public TaskDispatcher(Executor executor) {
        this.executor = executor;
    }

    public boolean isDispatchNeeded() {
        return this.executor != null;
    }

    public void dispatch(TaskContext context, Runnable task) {
        this.executor.execute(task);
    }
}
