// Stand-in for kotlin.coroutines.ContinuationInterceptor (Kotlin stdlib).
package continuation;

public interface ContinuationInterceptor extends CoroutineContext.Element {
  CoroutineContext.Key Key = new CoroutineContext.Key() {
  };

  Continuation interceptContinuation(Continuation continuation);

  void releaseInterceptedContinuation(Continuation continuation);

  @Override
  default CoroutineContext.Key getKey() {
    return Key;
  }
}
