/*
 * A single shared continuation that marks a released frame. Asking it for its context or resuming
 * it throws IllegalStateException, while toString gives the same message for debug output.
 */
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * Marks a frame whose intercepted continuation was already released.
 */
final class CompletedContinuation implements Continuation {

  static final CompletedContinuation INSTANCE = new CompletedContinuation();

  @Override
  public CoroutineContext getContext() {
    throw new IllegalStateException("This continuation is already complete");
  }

  @Override
  public void resumeWith(Object result) {
    throw new IllegalStateException("This continuation is already complete");
  }

  @Override
  public String toString() {
    return "This continuation is already complete";
  }
}
