// Stand-in for kotlin.coroutines.intrinsics.IntrinsicsKt (Kotlin stdlib).
package intrinsics;

public final class IntrinsicsKt {
  private static final Object COROUTINE_SUSPENDED = new Object();

  public static Object getCOROUTINE_SUSPENDED() {
    return COROUTINE_SUSPENDED;
  }
}
