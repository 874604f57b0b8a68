// Stand-in for kotlin.jvm.internal.Reflection (Kotlin stdlib).
package jvm;

public final class Reflection {
  public static String renderLambdaToString(FunctionBase lambda) {
    return lambda.getClass().getName() + " (arity " + lambda.getArity() + ")";
  }
}
