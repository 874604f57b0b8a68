// Stand-in for kotlin.Result (Kotlin stdlib): a() is the inline class's constructor-impl, so a value stands for itself
// and a failure is a Result.Failure.
package core;

public final class Result {
  public static final Companion Companion = new Companion();

  private Result() {
  }

  public static Object a(Object value) {
    return value;
  }

  public static final class Companion {
  }

  public static final class Failure {
    public final Throwable exception;

    Failure(Throwable exception) {
      this.exception = exception;
    }
  }
}
