package app.tasks;

// Each thread's own event loop.
public final class LoopHolder {

    private static final ThreadLocal<EventLoop> loops = ThreadLocal.withInitial(EventLoop::new);

    public static EventLoop current() {
        return loops.get();
    }
}
