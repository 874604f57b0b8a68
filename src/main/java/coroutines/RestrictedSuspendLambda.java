/*
 * Restricted continuation that is also a function object with a fixed arity.
 */
package coroutines;

import jvm.Reflection;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;

public abstract class RestrictedSuspendLambda extends RestrictedContinuationImpl implements FunctionBase {

  private final int arity;

  public RestrictedSuspendLambda(int arity, Continuation completion) {
    super(completion);
    this.arity = arity;
  }

  @Override
  public int getArity() {
    return arity;
  }

  /**
   * With no completion it is a bare lambda and renders through Reflection. Once it is bound to a
   * completion, it prints as a continuation.
   */
  @Override
  public String toString() {
    Continuation completion = getCompletion();
    String lambda;
    if (completion == null) {
      lambda = Reflection.renderLambdaToString(this);
      Intrinsics.checkNotNullExpressionValue(lambda, "renderLambdaToString(this)");
    } else {
      lambda = super.toString();
    }
    return lambda;
  }
}
