/*
 * Checks that resuming through a DispatchedContinuation hands the call to its dispatcher instead
 * of running it at once, and that a failure wrapped in an Outcome reaches the caller as the same
 * exception. It also checks that with a dispatcher built on null the resume runs during the call,
 * while a resume started inside another waits until the outer one returns. Further tests check
 * that cancelCompletion gives the cause to the CancelState's handler, and that both class caches
 * hand out one entry per class under concurrent calls.
 */
package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import app.continuation.TaskContext;
import app.frames.BaseContinuation;
import app.outcome.Outcome;
import app.tasks.CancelState;
import app.tasks.TaskDispatcher;

public class DispatchedContinuationTest {

    /** A caller's frame that records what it is resumed with. */
    public static class Recorder extends BaseContinuation {
        final TaskContext context;
        public final List<Object> results = new ArrayList<>();
        /**
         * Runs between the two adds, so a test can act while a resume is still under way; the
         * "end" entry then marks that the resume has returned.
         */
        Runnable onResume = () -> { };

        public Recorder(TaskDispatcher dispatcher) {
            this.context = new TaskContext(dispatcher, "ctx");
        }

        @Override
        public TaskContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            results.add(result);
            onResume.run();
            results.add("end " + result);
        }
    }

    @Test
    public void dispatchedResumeRunsOnTheDispatcherAndCarriesFailures() {
        // The executor only queues each task, so the test decides when a dispatched resume runs.
        List<Runnable> tasks = new ArrayList<>();
        Recorder caller = new Recorder(new TaskDispatcher(tasks::add));
        DispatchedContinuation continuation = new DispatchedContinuation(caller.context.dispatcher, caller);

        continuation.resumeWith("value");
        // Nothing is recorded yet, so resumeWith only queued the work.
        assertTrue(caller.results.isEmpty());
        // remove(0) takes the oldest queued task, so tasks run in the order they were dispatched.
        tasks.remove(0).run();
        assertEquals("value", caller.results.get(0));

        IllegalStateException failure = new IllegalStateException("boom");
        continuation.resumeWith(new Outcome(failure));
        tasks.remove(0).run();
        // Index 2, because the first resume filled 0 with "value" and 1 with "end value".
        assertSame(failure, Outcome.failureOf(caller.results.get(2)));
    }

    @Test
    public void inlineResumeQueuesANestedResume() {
        TaskDispatcher inline = new TaskDispatcher(null);
        Recorder inner = new Recorder(inline);
        Recorder outer = new Recorder(inline);
        DispatchedContinuation innerContinuation = new DispatchedContinuation(inline, inner);
        outer.onResume = () -> {
            innerContinuation.resumeWith("inner");
            // Checked inside the outer resume: the nested resume has recorded nothing while the
            // outer one is still running.
            assertTrue("nested resume must wait", inner.results.isEmpty());
        };

        new DispatchedContinuation(inline, outer).resumeWith("outer");

        assertEquals(List.of("outer", "end outer"), outer.results);
        // The queued inner resume has finished by the time the outer resumeWith returns.
        assertEquals(List.of("inner", "end inner"), inner.results);
    }

    @Test
    public void cancelCompletionRunsTheHandler() {
        Recorder caller = new Recorder(new TaskDispatcher(null));
        List<Throwable> seen = new ArrayList<>();
        CancellationException cause = new CancellationException();
        // The CancelState wraps seen::add as its handler, so the list shows what the handler
        // received.
        new DispatchedContinuation(caller.context.dispatcher, caller).cancelCompletion(new CancelState(seen::add), cause);
        assertEquals(List.of(cause), seen);
    }

    @Test
    public void eachCacheMakesOneEntryPerClassAcrossThreads() throws Exception {
        for (app.tasks.Util cache : List.of(SimpleClassCache.instance, SynchronizedClassCache.instance)) {
            // Four threads take 16 calls, so calls for the same class overlap.
            ExecutorService pool = Executors.newFixedThreadPool(4);
            List<Future<Object>> entries = new ArrayList<>();
            for (int i = 0; i < 16; i++) {
                entries.add(pool.submit(() -> cache.getOrCreate(ConcurrentHashMap.class)));
            }
            // All 16 futures must return this very object, which shows one entry was handed out
            // for the class.
            Object first = entries.get(0).get();
            for (Future<Object> entry : entries) {
                assertSame(first, entry.get());
            }
            // The entry's type field holds the class it was made for.
            assertSame(ConcurrentHashMap.class, ((app.func.ClassEntry) first).type);
            pool.shutdown();
        }
    }
}
