/*
 * Continuation frame for restricted suspension that always runs in the empty coroutine context.
 */
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class RestrictedContinuationImpl extends BaseContinuationImpl {

  public RestrictedContinuationImpl(Continuation completion) {
    super(completion);

    // A null completion is accepted; a non-null one must already use the empty context, or
    // construction throws.
    if (completion != null) {
      if (completion.getContext() != EmptyCoroutineContext.INSTANCE) {
        throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
      }
    }
  }

  @Override
  public CoroutineContext getContext() {
    return EmptyCoroutineContext.INSTANCE;
  }
}
