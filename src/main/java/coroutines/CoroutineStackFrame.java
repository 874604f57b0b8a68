package coroutines;

/**
 * One frame of a suspended call chain, as seen by debuggers.
 */
public interface CoroutineStackFrame {

  CoroutineStackFrame getCallerFrame();

  StackTraceElement getStackTraceElement();
}
