package intrinsics;

public enum CoroutineState {
    // Returned by a call whose answer comes later through its continuation.
    COROUTINE_SUSPENDED
}
