package app.frames;

import app.continuation.Continuation;

/**
 * The caller's own continuation, the frame that a dispatcher can be put in front of.
 */
public abstract class BaseContinuation implements Continuation {
}
