// Stand-in for kotlin.coroutines.CoroutineContext (Kotlin stdlib): an element is a context that holds only itself.
package continuation;

public interface CoroutineContext {
  Element get(Key key);

  interface Key {
  }

  interface Element extends CoroutineContext {
    Key getKey();

    @Override
    default Element get(Key key) {
      return getKey() == key ? this : null;
    }
  }
}
