package result;

// The value of a call that yields nothing.
public enum VoidResult {
    INSTANCE
}
