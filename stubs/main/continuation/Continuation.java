// Stand-in for kotlin.coroutines.Continuation (Kotlin stdlib), under the renamed package the code imports.
package continuation;

public interface Continuation {
  CoroutineContext getContext();

  void resumeWith(Object result);
}
