// Stand-in for kotlin.coroutines.EmptyCoroutineContext (Kotlin stdlib).
package continuation;

public final class EmptyCoroutineContext implements CoroutineContext {
  public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

  private EmptyCoroutineContext() {
  }

  @Override
  public Element get(Key key) {
    return null;
  }
}
