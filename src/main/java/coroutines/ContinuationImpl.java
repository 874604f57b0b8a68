/*
 * Continuation frame that carries a coroutine context and caches the continuation returned by that
 * context's interceptor. intercepted asks the interceptor once and reuses the result. When the
 * frame completes, releaseIntercepted hands that continuation back to the interceptor and marks
 * the cache as completed.
 */
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContinuationImpl extends BaseContinuationImpl {

  public ContinuationImpl(Continuation completion) {
    // Inherits the completion's context, or null when there is no completion, in which case
    // getContext fails its check.
    this(completion, completion != null ? completion.getContext() : null);
  }

  public ContinuationImpl(Continuation completion, CoroutineContext context) {
    super(completion);
    this.context = context;
  }

  private final CoroutineContext context;

  @Override
  public CoroutineContext getContext() {
    CoroutineContext ctx = context;
    Intrinsics.checkNotNull(ctx);
    return ctx;
  }

  private transient Continuation intercepted;

  public final Continuation intercepted() {
    Continuation result = intercepted;
    if (result == null) {
      ContinuationInterceptor interceptor =
          getContext().get(ContinuationInterceptor.Key);
      // With no interceptor, or one that returns null, the frame itself is used and cached.
      if (interceptor == null || (result = interceptor.interceptContinuation(this)) == null) {
        result = this;
      }
      intercepted = result;
    }
    return result;
  }

  @Override
  protected void releaseIntercepted() {
    Continuation intercepted = this.intercepted;

    // There is nothing to release if the frame was never intercepted or was intercepted to itself.
    // Otherwise the interceptor must still be in the context.
    if (intercepted != null && intercepted != this) {
      ContinuationInterceptor interceptor = getContext().get(ContinuationInterceptor.Key);

      Intrinsics.checkNotNull(interceptor);

      interceptor.releaseInterceptedContinuation(intercepted);
    }

    // A non-null completed marker means a later intercepted call returns the marker instead of
    // asking the interceptor again.
    this.intercepted = CompletedContinuation.INSTANCE;
  }
}
