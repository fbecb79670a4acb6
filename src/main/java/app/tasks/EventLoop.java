package app.tasks;

import app.collections.TaskQueue;

/**
 * A thread's loop for inline resumes. useCount counts active inline runs in its upper 32 bits, so
 * a value of at least 2^32 means a run is active and a new resume must be queued.
 */
public final class EventLoop {

    public static final long INLINE = 1L << 32;

    public long useCount;

    public TaskQueue queue;

    public void incrementUse(boolean inline) {
        this.useCount += inline ? INLINE : 1L;
    }

    public void decrementUse() {
        this.useCount -= INLINE;
    }

    // Runs the oldest queued task; false when none is left.
    public boolean processOne() {
        ResumableTask task = this.queue == null ? null : this.queue.poll();
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }
}
