/*
 * Wraps a continuation together with a TaskDispatcher, so that resuming it either hands the work
 * to the dispatcher or runs it on the current thread's event loop. resumeWith turns a failed
 * result into a CompletedFailure and, when it dispatches or queues this task, stores that state in
 * result; the task later reads and clears it through takeState. When the thread's loop is idle,
 * the continuation is resumed directly inside the thread context captured at construction, and the
 * loop's queue is drained before returning.
 */
package app.runtime;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import app.collections.TaskQueue;
import app.context.ThreadContextHelper;
import app.continuation.Continuation;
import app.continuation.TaskContext;
import app.frames.BaseContinuation;
import app.frames.CallerFrame;
import app.graphics.DrawHelper;
import app.outcome.Outcome;
import app.tasks.CancelState;
import app.tasks.CompletedFailure;
import app.tasks.EventLoop;
import app.tasks.LoopHolder;
import app.tasks.ResumableTask;
import app.tasks.TaskDispatcher;
import app.tasks.Util;

public final class DispatchedContinuation extends ResumableTask implements Continuation, CallerFrame {
    public static final AtomicReferenceFieldUpdater reusableContinuationUpdater = AtomicReferenceFieldUpdater.newUpdater(
            DispatchedContinuation.class, Object.class, "_reusableCancellableContinuation");
    public final Continuation continuation;
    public final TaskDispatcher dispatcher;
    private volatile Object _reusableCancellableContinuation;
    public Object result;
    public final Object countOrElement;

    @Override
    public final Continuation asContinuation() {
        return this;
    }

    @Override
    public final CallerFrame getCallerFrame() {
        Continuation continuation = this.continuation;
        if (continuation instanceof CallerFrame) {
            return (CallerFrame) continuation;
        }
        return null;
    }

    @Override
    public final StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public final TaskContext getContext() {
        return this.continuation.getContext();
    }

    @Override
    public final void resumeWith(Object result) {
        Continuation cont = this.continuation;
        TaskContext ctx = cont.getContext();
        Object state = result;
        Throwable exceptionOrNull = Outcome.failureOf(state);
        if (exceptionOrNull != null) {
            state = new CompletedFailure(exceptionOrNull, false);
        }
        TaskDispatcher dispatcher = this.dispatcher;
        // When the dispatcher asks for it, the converted state is parked in result and this task
        // is handed over; the continuation is not resumed on this thread.
        if (dispatcher.isDispatchNeeded()) {
            this.result = state;
            this.resumeMode = 0;
            dispatcher.dispatch(ctx, this);
            return;
        }
        EventLoop eventLoop = LoopHolder.current();
        // the loop is already active: queue this task instead of running it nested
        if (eventLoop.useCount >= EventLoop.INLINE) {
            this.result = state;
            this.resumeMode = 0;
            TaskQueue taskQueue = eventLoop.queue;
            // The loop's queue is created on first use.
            if (taskQueue == null) {
                taskQueue = new TaskQueue();
                eventLoop.queue = taskQueue;
            }
            taskQueue.add(this);
            return;
        }
        // Marking the loop as in use sends nested resumes on this thread to the queue branch
        // above; each way out of this method pairs it with one decrementUse.
        eventLoop.incrementUse(true);
        try {
            TaskContext context = getContext();
            Object oldValue = ThreadContextHelper.updateThreadContext(context, this.countOrElement);
            try {
                // The inline path resumes with the original result; the converted state is only
                // used when it is stored for later.
                cont.resumeWith(result);
            } finally {
                ThreadContextHelper.restoreThreadContext(context, oldValue);
            }
            // Drains tasks queued by nested resumes while this call held the loop, until
            // processOne returns false.
            do {
            } while (eventLoop.processOne());
        } catch (Throwable exception) {
            try {
                handleFatalException(exception, null);
            } catch (Throwable handlerFailure) {
                eventLoop.decrementUse();
                throw handlerFailure;
            }
        }
        eventLoop.decrementUse();
    }

    public DispatchedContinuation(TaskDispatcher dispatcher, BaseContinuation continuation) {
        super(-1);
        this.dispatcher = dispatcher;
        this.continuation = continuation;
        this.result = DrawHelper.UNDEFINED;
        // The thread-context count is computed once here and reused for every inline resume.
        this.countOrElement = ThreadContextHelper.countThreadContext(this.continuation.getContext());
    }

    @Override
    public final Object takeState() {
        // Hands over the stored state and resets result to UNDEFINED, so each stored state is
        // taken once.
        Object state = this.result;
        this.result = DrawHelper.UNDEFINED;
        return state;
    }

    @Override
    public final void cancelCompletion(Object state, CancellationException cause) {
        // Only a CancelState carries a handler to notify; other states need nothing on
        // cancellation.
        if (state instanceof CancelState) {
            ((CancelState) state).handler.invoke(cause);
        }
    }

    @Override
    public final String toString() {
        return "DispatchedContinuation[" + this.dispatcher + ", " + Util.describe(this.continuation) + "]";
    }
}
