package app.outcome;

/**
 * A failed result. A successful result is passed as the value itself.
 */
public final class Outcome {

    public final Throwable exception;

    public Outcome(Throwable exception) {
        this.exception = exception;
    }

    // The exception of a failed result, or null for a value.
    public static Throwable failureOf(Object result) {
        return result instanceof Outcome ? ((Outcome) result).exception : null;
    }
}
