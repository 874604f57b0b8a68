/*
 * Base frame of a chain of suspended Kotlin coroutine continuations; each frame holds the
 * completion it resumes when it finishes. resumeWith runs each frame's invokeSuspend in turn,
 * climbing the chain in a loop. It stops when a frame suspends again, or when it hands the final
 * value or failure to a completion of another type. Subclasses supply invokeSuspend and may
 * override create and releaseIntercepted.
 */
package coroutines;

import java.io.Serializable;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseContinuationImpl implements Continuation, CoroutineStackFrame, Serializable {

  private final Continuation completion;

  public BaseContinuationImpl(Continuation completion) {
    this.completion = completion;
  }

  /**
   * Checks its argument, then rejects the call; subclasses that support creation override it.
   */
  public Continuation create(Object value, Continuation completion) {
    Intrinsics.checkNotNullParameter(completion, "completion");
    throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
  }

  /**
   * Runs the frame's body with the previous result. It returns COROUTINE_SUSPENDED to stop
   * resumption, or a value that is passed up to the completion.
   */
  protected abstract Object invokeSuspend(Object result);

  protected void releaseIntercepted() {
  }

  /**
   * The completion counts as the caller frame only when it is itself a stack frame; otherwise the
   * result is null.
   */
  @Override
  public CoroutineStackFrame getCallerFrame() {
    return (CoroutineStackFrame) (
        completion instanceof CoroutineStackFrame ? completion : null);
  }

  @Override
  public final void resumeWith(Object result) {
    // This loop unrolls recursion in current.resumeWith(param) to make saner and shorter stack traces on resume
    Continuation current = this;
    Object param = result;

    while (true) {
      // Invoke "resume" debug probe on every resumed continuation, so that a debugging library infrastructure
      // can precisely track what part of suspended callstack was already resumed
      DebugProbesKt.probeCoroutineResumed(current);
      // The cast holds, because the loop starts at this and moves only to completions that are
      // BaseContinuationImpl.
      BaseContinuationImpl frame = (BaseContinuationImpl) current;

      Continuation completion = frame.completion;
      // Every frame resumed here must have a completion; a null one fails this check.
      Intrinsics.checkNotNull(completion);

      Object outcome;

      try {
        outcome = frame.invokeSuspend(param);
        if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
          return;
        }
        param = outcome;
      } catch (Throwable exception) {
        // An exception becomes a failure result that is passed up the chain rather than thrown
        // from resumeWith.
        param = ResultKt.createFailure(exception);
      }

      // Runs once this frame has finished, whether with a value or a failure, and before the
      // result moves to the completion.
      frame.releaseIntercepted();

      if (completion instanceof BaseContinuationImpl) {
        current = completion;
        continue;
      }

      // top-level completion reached -- invoke and return
      completion.resumeWith(param);
      return;
    }
  }

  public final Continuation getCompletion() {
    return completion;
  }

  public StackTraceElement getStackTraceElement() {
    return DebugMetadataKt.getStackTraceElementImpl(this);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder()
        .append("Continuation at ");

    Object element = getStackTraceElement();

    // Falls back to the class name when no stack trace element is available.
    if (element == null) {
      element = this.getClass().getName();
    }

    return builder
        .append(element)
        .toString();
  }
}
