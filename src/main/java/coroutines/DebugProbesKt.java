package coroutines;

import kotlin.coroutines.Continuation;

final class DebugProbesKt {

  /**
   * Hook for a debugger, called on every resumed frame; does nothing by itself.
   */
  static void probeCoroutineResumed(Continuation frame) {
  }
}
