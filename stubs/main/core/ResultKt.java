// Stand-in for kotlin.ResultKt (Kotlin stdlib).
package core;

public final class ResultKt {
  public static Object createFailure(Throwable exception) {
    return new Result.Failure(exception);
  }
}
