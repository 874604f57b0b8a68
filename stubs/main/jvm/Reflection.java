// Stand-in for kotlin.jvm.internal.Reflection.renderLambdaToString (Kotlin stdlib), kept beside the real one:
// Kotlin's renders a lambda by the first interface its own class declares, which a Java subclass of
// RestrictedSuspendLambda need not have (it then throws).
package jvm;

import kotlin.jvm.internal.FunctionBase;

public final class Reflection {
  public static String renderLambdaToString(FunctionBase lambda) {
    return lambda.getClass().getName() + " (arity " + lambda.getArity() + ")";
  }
}
