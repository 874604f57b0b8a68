package coroutines;

final class DebugMetadataKt {

  /**
   * Frames here carry no debug metadata, so there is no source location to give.
   */
  static StackTraceElement getStackTraceElementImpl(BaseContinuationImpl frame) {
    return null;
  }
}
